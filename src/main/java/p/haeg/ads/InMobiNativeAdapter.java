package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

public class InMobiNativeAdapter extends BaseNativeAdapter<InMobiNative> {

    public InMobiNativeAdapter(MediationParams adNetworkParams) {
        super(adNetworkParams, null);
        // The parser is replaced again in prepareAd, so each new ad starts with fresh state.
        responseParser = new InMobiJsonExtractor();
    }

    @Override
    public RequestContext parseAd(InMobiNative ad, JSONObject json) {
        return new RequestContext(adConfig.getAdUnitId(), adConfig.getAdSdk());
    }

    @Override
    public void prepareAd(InMobiNative ad) {
        responseParser = new InMobiJsonExtractor();
        // Uses an empty placement. adConfig is replaced per ad, and parseAd reads the unit id from
        // it.
        adConfig = new InMobiNativeAd(ad, new AdInfo2(AdSdk.INMOBI, ad, AdFormat.NATIVE, ""));
    }

    @Override
    public Object getAdObject() {
        return null;
    }
}
