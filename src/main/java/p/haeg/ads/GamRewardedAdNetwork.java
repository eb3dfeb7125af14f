/*
 * GAM rewarded config is loaded ahead of initAd, because bindAdData passes it to
 * GamRewardedAdapter along with the rewarded format and the GAM rewarded JSON object type. initAd
 * is told the ad is REWARDED_AD_HTML.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * GAM rewarded handler: the ad is checked through the WebView of the AdActivity that shows it.
 */
public class GamRewardedAdNetwork extends ActivityWebViewNetwork {

    public GamRewardedConfig config;

    public GamRewardedAdNetwork(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.GAM, AdFormat.REWARDED, "com.google.android.gms.ads.AdActivity", false, null)), false);
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_HTML, null);
    }

    public final void loadConfig() {
        // Cast from the registered object; an object of another type throws ClassCastException
        // here.
        config = (GamRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.REWARDED);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new GamRewardedAdapter(ad, adInfo, config, AdFormat.REWARDED, AdObjectType.GAM_REWARDED_JSON);
    }
}
