package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Meta banner handler: the banner's WebView is checked, and its data comes from the response JSON found in the view.
 */
public class FacebookBannerAdapter extends AdNetworkBase2 {

    public FacebookBannerAdapter(AdNetworkParams params) {
        // No activity class name is given, unlike the full-screen handlers.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.FACEBOOK, AdFormat.BANNER, (String) null, false, null)), false);
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new FacebookBannerInfo(ad, adInfo);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base class handles the load first. The verifier made in bindAdData then gets the
        // same ad.
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
    }
}
