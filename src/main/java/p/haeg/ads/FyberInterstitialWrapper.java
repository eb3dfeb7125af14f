/*
 * Monitors a fullscreen interstitial ad and hands its web view to the resource tracker at two
 * points. When the ad loads, the search uses the spot from the metadata extractor; when the ad
 * object is ready, it uses the current activity. bindAdData creates the ad stored in verifier, and
 * openWebView builds the search metadata from fyberConfig for the verifier's mediation SDK.
 * fyberConfig is loaded in the constructor and again on reloadConfig.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

public class FyberInterstitialWrapper extends AdNetworkBase2 {

    public FyberInterstitialConfig fyberConfig;

    public FyberInterstitialWrapper(AdNetworkParams adParams) {
        super(adParams, new FeaturesController(new AdConfigParams(
                adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.FYBER,
                AdFormat.INTERSTITIAL,
                "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity",
                false,
                null
        )), false);

        // The config must be loaded before initAd, because openWebView reads fyberConfig.
        loadFyberConfig();
        initAd(adParams.getLoadedAd(), adParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdData(Object viewInstance, AdInfo2 adData) {
        verifier = new FyberInterstitialVastAd(viewInstance, adData, (InneractiveAdWrapper) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void reloadConfig() {
        loadFyberConfig();
    }

    public final void loadFyberConfig() {
        fyberConfig = (FyberInterstitialConfig) AdNetworkManager.getInstance().getAdObject(
                AdSdk.FYBER,
                AdFormat.INTERSTITIAL
        );
    }

    @Override
    public void onAdLoaded(Object viewInstance) {
        super.onAdLoaded(viewInstance);
        InneractiveAdWrapper metaDataExtractor = (InneractiveAdWrapper) getAdNetworkParams().getMetaDataExtractor();
        // Without the extractor or its spot the load-time search is skipped; onAdObjectReady can
        // still track the web view from the activity.
        if (metaDataExtractor == null || metaDataExtractor.getSpot() == null) {
            Logger.logError("fyberMetaDataExtractor or fyberMetaDataExtractor Spot is null and can not extract Webview for Fyber Interstitial Mraid!", true);
            return;
        }
        openWebView(metaDataExtractor.getSpot(), "onAdLoaded");
    }

    @Override
    public void onAdObjectReady(Object viewInstance) {
        super.onAdObjectReady(viewInstance);
        // Returns before any event is published when the fullscreen activity class is absent, so
        // the instanceof check below never runs against a class missing from the classpath.
        if (!CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"))
            return;
        Activity activity = ActivityTracker.getCurrentActivity();
        // Only the network's own fullscreen activity is bound to the verifier, but any non-null
        // current activity is still published and searched below.
        if (activity instanceof InneractiveFullscreenAdActivity) {
            verifier.bindActivity(activity);
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            openWebView(activity, "onAdDisplayed");
        } else {
            Logger.logError("Can not extract Activity for Fyber Interstitial Mraid and also can not extract WebView!", true);
        }
    }

    /**
     * The metadata for the search is chosen by the handler's mediation SDK, so verifier has to be
     * bound before this is called.
     */
    public final void openWebView(Object showHostInstance, String where) {
        // where carries the name of the calling callback, onAdLoaded or onAdDisplayed, and the
        // shared blockChecker is passed along with the tracked web view.
        getResourceTracker().track(new ExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.FYBER_INTERSTITIAL_WEBVIEW,
                showHostInstance,
                fyberConfig.getWebViewConfig().getActualMd(verifier.getMediationSdk(), AdFormat.INTERSTITIAL),
                blockChecker,
                FyberInterstitialWrapper.class,
                where
        ));
    }
}
