/*
 * Adapts a native banner ad for verification. prepareAd sets up a JSON response parser and wraps
 * the ad and its placement id in a FacebookNativeBannerAdapter. parseAd and destroy then work
 * through that adapter.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

public class FacebookNativeBannerAd extends BaseNativeAdapter<NativeBannerAd> {
    public FacebookNativeBannerAd(MediationParams params) {
        super(params, null);
    }


    @Override
    public RequestContext parseAd(NativeBannerAd ad, JSONObject object) {
        // The request context holds only the placement id and the SDK of the adapter built in
        // prepareAd, so prepareAd must run first.
        return new RequestContext(ad.getPlacementId(), adConfig.getAdSdk());
    }

    @Override
    public void destroy() {
        adConfig.clearAdState();
    }

    @Override
    public void prepareAd(NativeBannerAd nativeBannerAd) {
        this.responseParser = new JsonAdDataParser();
        adConfig = new FacebookNativeBannerAdapter(new AdInfo2(AdSdk.FACEBOOK, nativeBannerAd, AdFormat.NATIVE, nativeBannerAd.getPlacementId()));
    }

    @Override
    public Object getAdObject() {
        // No ad object is exposed through this adapter.
        return null;
    }
}
