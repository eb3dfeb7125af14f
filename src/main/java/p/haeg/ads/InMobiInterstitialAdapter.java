package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * InMobi interstitial handler: the ad is checked through the WebView of the activity that shows it.
 */
public class InMobiInterstitialAdapter extends AdNetworkBase2 {

    public InterstitialConfigHolder config;

    public InMobiInterstitialAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.INMOBI, AdFormat.INTERSTITIAL, (String) null, false, null)), false);
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (InterstitialConfigHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new InMobiInterstitialWrapper(ad, adInfo, config);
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
