/*
 * Builds the AdMob rewarded handler: the constructor reads the rewarded config from
 * AdNetworkManager, then initAd takes the loaded ad and mediator data, and bindAdData wraps that
 * ad with the config.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AdMob rewarded handler: the ad is checked through the WebView of the AdActivity that shows it.
 */
public class AdMobRewardedAdapter extends ActivityWebViewNetwork {

    public RewardedConfig4 config;

    public AdMobRewardedAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.ADMOB, AdFormat.REWARDED, "com.google.android.gms.ads.AdActivity", false, null)), false);
        loadConfig();
        // loadConfig has to run before initAd, since bindAdData reads config; REWARDED_AD_HTML
        // supplies the ad type here.
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_HTML, null);
    }

    public final void loadConfig() {
        config = (RewardedConfig4) AdNetworkManager.getInstance().getAdObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new AdMobRewardedInfo(ad, adInfo, config, AdObjectType.ADMOB_REWARDED_JSON);
    }
}
