/*
 * InMobi rewarded config is loaded ahead of initAd, because bindAdData passes it to
 * RewardedAdWrapper2. initAd is told the ad is REWARDED_AD_HTML.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * InMobi rewarded handler: the ad is checked through the WebView of the activity that shows it.
 */
public class InMobiRewardedAdNetwork extends ActivityWebViewNetwork {

    public RewardedAdConfig2 config;

    public InMobiRewardedAdNetwork(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.INMOBI, AdFormat.REWARDED, (String) null, false, null)), false);
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_HTML, null);
    }

    public final void loadConfig() {
        // Cast from the registered object; an object of another type throws ClassCastException
        // here.
        config = (RewardedAdConfig2) AdNetworkManager.getInstance().getAdObject(AdSdk.INMOBI, AdFormat.REWARDED);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new RewardedAdWrapper2(ad, adInfo, config);
    }
}
