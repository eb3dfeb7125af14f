package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.NativeAd;

import org.json.JSONObject;

/**
 * Vungle native ad: checked on the JSON of the Advertisement of its placement, found inside it as for Vungle's
 * native banners (with their config).
 */
public class VungleNativeAdapter extends BaseNativeAdapter<NativeAd> {

    public VungleNativeAdapter(MediationParams params) {
        super(params, null);
    }

    @Override
    public RequestContext parseAd(NativeAd ad, JSONObject json) {
        // adConfig is set in prepareAd, so this must run after prepareAd.
        return new RequestContext(ad.getPlacementId(), adConfig.getAdSdk());
    }

    @Override
    public void prepareAd(NativeAd ad) {
        responseParser = new JsonAdDataParser();
        // The native ad reuses the Vungle banner config. The cast throws ClassCastException if the
        // manager holds another type for Vungle banners.
        adConfig = new VungleBannerAdapter2(ad, new AdInfo2(AdSdk.VUNGLE, ad, AdFormat.NATIVE, ad.getPlacementId()),
                (VungleAdHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.BANNER));
    }

    @Override
    public Object getAdObject() {
        return null;
    }
}
