package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AdMob or GAM interstitial handler (the two share the ad classes and config lookups): the ad is
 * checked through the WebView of the AdActivity that shows it.
 */
public class AdMobInterstitialAdapter extends AdNetworkBase2 {

    public final AdSdk adSdk;
    public AdMobInterstitialConfig config;

    public AdMobInterstitialAdapter(AdNetworkParams params, AdSdk adSdk) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), adSdk, AdFormat.INTERSTITIAL, "com.google.android.gms.ads.AdActivity", false, null)), false);
        this.adSdk = adSdk;
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (AdMobInterstitialConfig) AdNetworkManager.getInstance().getAdObject(adSdk, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new AdmobInterstitialAd(ad, adInfo, config);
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
