package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

public class InMobiNativeAdapter extends BaseNativeAdapter<InMobiNative> {

    public InMobiNativeAdapter(MediationParams adNetworkParams) {
        super(adNetworkParams, null);
        // The tracker is replaced again in setNativeAd, so each new ad starts with fresh tracking
        // state.
        adTracker = new NativeAdTracker();
    }

    @Override
    public RequestContext buildAdData(InMobiNative ad, JSONObject json) {
        return new RequestContext(adNetworkParams.getAdUnitId(), adNetworkParams.getSdk());
    }

    @Override
    public void setNativeAd(InMobiNative ad) {
        adTracker = new NativeAdTracker();
        // Uses an empty placement. adNetworkParams is replaced per ad, and buildAdData reads the
        // unit id from it.
        adNetworkParams = new InMobiNativeAdNetworkParams(ad, new AdInfo2(AdSdk.INMOBI, ad, AdFormat.NATIVE, ""));
    }

    @Override
    public Object getAdView() {
        return null;
    }
}
