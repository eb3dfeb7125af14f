/*
 * Connects an AdColony interstitial to the shared ad-network lifecycle. The constructor builds the
 * feature controller, fetches the shared InterstitialAdParams config and then initialises the ad.
 * On load, the ad is reported as not verified. When the ad object is ready, the current activity
 * is bound to the verifier, the AdColonyInterstitial under the loaded object is found by
 * reflection, and its WebView is polled for and handed to blockChecker. onAdObjectReady and
 * onAdDestroyed both use the verifier that bindAdData assigns.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdColonyInterstitialAdapter extends AdNetworkBase2 {

    /**
     * Shared config for AdColony interstitials, taken from AdNetworkManager's per-SDK, per-format
     * cache; its object, WebView and poller settings drive the reflection lookups below.
     */
    public InterstitialAdParams interstitialAd;

    public AdColonyInterstitialAdapter(AdNetworkParams abstractAdNetwork) {
        // The feature controller is set up for ADCOLONY and INTERSTITIAL, with the SDK's
        // interstitial activity class name.
        super(abstractAdNetwork, new FeaturesController(new AdConfigParams(abstractAdNetwork.getEventBus(), abstractAdNetwork.getScope(), AdSdk.ADCOLONY, AdFormat.INTERSTITIAL, "com.adcolony.sdk.AdColonyInterstitialActivity", false, null)), false);
        // interstitialAd is set before initAd, so any callback that initAd triggers already finds
        // the config in place.
        loadInterstitial();
        initAd(abstractAdNetwork.getLoadedAd(), abstractAdNetwork.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdLoaded(Object parentObject) {
        super.onAdLoaded(parentObject);
        // The load is flagged with reason AD_VALIDATED_ON_DISPLAY, leaving the checking to the
        // display path in onAdObjectReady.
        getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), AdFormat.INTERSTITIAL, AdSdk.ADCOLONY, getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }

    @Override
    public void bindAdData(Object parentObject, AdInfo2 payload) {
        // The verifier wraps the parent object, the payload and the shared interstitial config,
        // keyed by the ADCOLONY_INTERSTITIAL_CID object type.
        verifier = new AdColonyInterstitialWrapper2(AdObjectType.ADCOLONY_INTERSTITIAL_CID, parentObject, payload, AdFormat.INTERSTITIAL, interstitialAd);
    }

    /**
     * The WebView may not exist yet when the ad shows, so it is polled with the configured delay,
     * timeout and multiplier. A null result logs the missing WebView with the elapsed time,
     * which is computed as start minus now and so is negative.
     */
    @Override
    public void onAdObjectReady(Object parentObject) {
        super.onAdObjectReady(parentObject);
        // The foreground activity is bound and published before any WebView search starts, so both
        // happen even when the lookup below fails.
        Activity activity = ActivityTracker.getCurrentActivity();
        verifier.bindActivity(activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // The config's md value is handed to the reflection search unchanged.
        Integer md = interstitialAd.getAdObjectConfig().getMd();
        Object adColonyInterstitial = ReflectionUtils.findObject(AdColonyInterstitial.class, parentObject, md);
        // Without the interstitial object there is nothing to poll, so the method logs and stops
        // here.
        if (adColonyInterstitial == null) {
            Logger.logError("AdColonyInterstitial object is null, so we need to check MD !!!", true);
            return;
        }
        // Start time for the elapsed figure in the failure log.
        long time = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails pollerConfig = interstitialAd.getPollerConfig();
        // Poll until the interstitial's WebView is available, then hand it over
        PollerLauncher.Companion.start(new PollerConfig(pollerConfig.getInitialDelayMS(), pollerConfig.getTimeoutMS(), pollerConfig.getDelayMultiplayer(), this.getAdNetworkParams().getScope(), "e0", "Adcolony Webview"), () -> (WebView) ReflectionUtils.findObject(AdObjectType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, adColonyInterstitial, interstitialAd.getWebViewConfig().getMd()), (result) -> {
            // A null result is only logged; a found WebView goes to blockChecker.
            if(result == null){
                Logger.logError("No WebView found in " + adColonyInterstitial + " with MD[" + interstitialAd.getWebViewConfig().getMd() + "] for " + AdColonyInterstitialAdapter.class.getSimpleName() + ".onAdDisplayed after " + (time - System.currentTimeMillis()) + " ms", true);
            } else {
                blockChecker.setWebView(result);
            }
            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
    }


    public final void loadInterstitial() {
        // The cast holds because AdNetworkManager builds an InterstitialAdParams for ADCOLONY and
        // INTERSTITIAL, and later calls return that same cached instance.
        interstitialAd = (InterstitialAdParams) AdNetworkManager.getInstance().getAdObject(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdDestroyed() {
        verifier.release();
    }

}
