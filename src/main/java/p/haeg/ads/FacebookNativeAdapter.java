/*
 * prepareAd sets up the JSON parser and the ad's wrapper. parseAd then builds the request context
 * from the placement id and the wrapper's SDK, and ignores the JSON object.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

/**
 * Meta native ad: checked on the JSON that the network keeps inside it.
 */
public class FacebookNativeAdapter extends BaseNativeAdapter<NativeAd> {

    public FacebookNativeAdapter(MediationParams params) {
        super(params, null);
    }

    @Override
    public RequestContext parseAd(NativeAd ad, JSONObject object) {
        return new RequestContext(ad.getPlacementId(), adConfig.getAdSdk());
    }

    /**
     * Must run before parseAd, which reads the SDK from adConfig.
     */
    @Override
    public void prepareAd(NativeAd nativeAd) {
        responseParser = new JsonAdDataParser();
        adConfig = new FacebookNativeAdWrapper(new AdInfo2(AdSdk.FACEBOOK, nativeAd, AdFormat.NATIVE, nativeAd.getPlacementId()));
    }

    /**
     * No ad object is offered and null is returned.
     */
    @Override
    public Object getAdObject() {
        return null;
    }
}
