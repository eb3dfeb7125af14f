/*
 * Fits a Pangle native ad into the base native checks. prepareAd sets up the Pangle response
 * extractor and an event request built from the ad. parseAd then builds a request context from
 * that request's ad unit id and SDK, and ignores both the ad and the JSON passed in.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;

import org.json.JSONObject;

/**
 * Pangle native ad: checked on its assets and on the data found inside it.
 */
public class PangleNativeAdWrapper extends BaseNativeAdapter<PAGNativeAd> {

    public PangleNativeAdWrapper(MediationParams params) {
        super(params, null);
    }

    @Override
    public RequestContext parseAd(PAGNativeAd ad, JSONObject json) {
        // Relies on prepareAd having run first, since adConfig is only assigned there.
        return new RequestContext(adConfig.getAdUnitId(), adConfig.getAdSdk());
    }

    @Override
    public void prepareAd(PAGNativeAd ad) {
        responseParser = new PangleNativeAdExtractor();
        adConfig = new AdNetworkEventRequest(new AdInfo2(AdSdk.PANGLE, ad, AdFormat.NATIVE), AdType.NATIVE_AD, AdFormat.NATIVE, new PangleNativeAdapter());
    }

    @Override
    public Object getAdObject() {
        return null;
    }
}
