/*
 * InMobi interstitial config is loaded ahead of initAd, because bindAdData passes it to
 * InMobiInterstitialWrapper. No ad type is given to initAd, unlike the rewarded handler.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * InMobi interstitial handler: the ad is checked through the WebView of the activity that shows it.
 */
public class InMobiInterstitialAdapter extends ActivityWebViewNetwork {

    public InterstitialConfigHolder config;

    public InMobiInterstitialAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.INMOBI, AdFormat.INTERSTITIAL, (String) null, false, null)), false);
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        // Cast from the registered object; an object of another type throws ClassCastException
        // here.
        config = (InterstitialConfigHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new InMobiInterstitialWrapper(ad, adInfo, config);
    }
}
