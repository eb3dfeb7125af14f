package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AppLovin rewarded MRAID handler: the ad is checked through the WebView of the fullscreen
 * activity that shows it. Its data comes from the payload the factory left in the params.
 */
public class MraidRewardedNetwork extends ActivityWebViewNetwork {

    public MraidRewardedNetwork(AdNetworkParams params) {
        // The activity class names tell the controller which fullscreen activities show the ad.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, AdFormat.REWARDED, ApplovinInterstitial.getActivityClassNames(), false, null)), false);
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_MRAID, null);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // The cast requires the params' extractor to be an AdPayload; any other type throws
        // ClassCastException.
        verifier = new AppLovinRewardedWrapper(ad, adInfo, AdType.REWARDED_AD_MRAID, (AdPayload) getAdNetworkParams().getMetaDataExtractor());
    }
}
