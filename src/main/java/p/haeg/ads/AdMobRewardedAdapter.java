package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AdMob rewarded handler: the ad is checked through the WebView of the AdActivity that shows it.
 */
public class AdMobRewardedAdapter extends AdNetworkBase2 {

    public RewardedConfig4 config;

    public AdMobRewardedAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.ADMOB, AdFormat.REWARDED, "com.google.android.gms.ads.AdActivity", false, null)), false);
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_HTML, null);
    }

    public final void loadConfig() {
        config = (RewardedConfig4) AdNetworkManager.getInstance().getAdObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new AdMobRewardedInfo(ad, adInfo, config, AdObjectType.ADMOB_REWARDED_JSON);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
    }

    /**
     * The ad's WebView is looked for in the activity that shows it; the activity event is
     * published even when there is none.
     */
    @Override
    public void onAdObjectReady(Object ad) {
        super.onAdObjectReady(ad);
        Activity activity = ActivityTracker.getCurrentActivity();
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) {
            return;
        }
        WebView webView = WebViewUtils.findWebViewIn(activity.getWindow().getDecorView());
        if (webView != null) {
            blockChecker.setWebView(webView);
        }
    }
}
