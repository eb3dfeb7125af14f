/*
 * A Fyber VAST interstitial is handled here. The constructor reads the Fyber interstitial config
 * before loading the ad content. bindAdContent builds the FyberInterstitialVastAd handler with the
 * params' metadata extractor cast to InneractiveAdWrapper. On load, an asynchronous WebView search
 * uses the config's VAST lookup and hands any view it finds to the verification session. On show,
 * a displayed event is published, and if Fyber's full-screen activity is current it is bound to
 * the handler and an activity-displayed event follows.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

/**
 * Interstitial handler for Fyber VAST ads: the VAST tag found in the ad spot is checked, and the
 * WebView is searched for in the loaded ad.
 */
public class FyberVastAdNetwork extends AdNetworkVastHandler {

    public FyberInterstitialConfig fyberAdConfig;

    public FyberVastAdNetwork(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeaturesController(new AdConfigParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.FYBER,
                AdFormat.INTERSTITIAL,
                "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity",
                false,
                null
        )));
        // fyberAdConfig must be set before onAdLoaded reads its WebView config.
        initAdConfig();
        loadAdContent(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), new ExtraParams());
    }

    @Override
    public void bindAdContent(Object ad, AdInfo2 adInfo) {
        this.adHandler = new FyberInterstitialVastAd(ad, adInfo, (InneractiveAdWrapper) getAdNetworkParams().getMetaDataExtractor());
    }

    public final void initAdConfig() {
        // Cast from the registered object; an object of another type makes this throw
        // ClassCastException.
        fyberAdConfig = (FyberInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The verification session gets the WebView only when one is found.
        ReflectionUtils.findObjectAsync(AdObjectType.FYBER_INTERSTITIAL_VAST_WEBVIEW, WebView.class, ad, fyberAdConfig.getWebViewConfig().getVastMD(), webView -> {
            if (webView != null) {
                verificationSession.setWebView(webView);
            }
        });
    }

    @Override
    public void onAdObjectReady(Object adObject) {
        // Published before the class check, so the displayed event goes out even when the activity
        // class is missing.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, adObject);
        // Checks the class at runtime so a host app without it only logs.
        if (!CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Logger.log("Class [com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity] Does not exists!", true);
            return;
        }
        Activity activity = ActivityTracker.getCurrentActivity();
        // Also false when there is no current activity; then nothing is bound and only a log line
        // is written.
        if (activity instanceof InneractiveFullscreenAdActivity) {
            adHandler.bindActivity(activity);
            getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        } else {
            Logger.log("Can not extract Activity from FyberVastAdNetwork!", true);
        }
    }
}
