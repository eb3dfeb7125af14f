package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Unity interstitial handler: the ad is checked through the WebView of the activity that shows it.
 */
public class UnityAdInstance extends ActivityWebViewNetwork {

    public UnityAdInstance(AdNetworkParams params) {
        // SDK and format are fixed to Unity interstitial whatever the params carry.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.UNITY, AdFormat.INTERSTITIAL, (String) null, false, null)), false);
        // The ad already loaded is bound at construction.
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new UnityInterstitialAd2(ad, adInfo);
    }
}
