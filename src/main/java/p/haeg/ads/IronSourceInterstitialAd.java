/*
 * Tracks an IronSource interstitial. The constructor loads the network's interstitial config, then
 * passes the loaded ad and mediator data to initAd. Once loaded, the ad is reported as not
 * verified, to be validated on display. When the ad object is ready, the current activity is
 * treated as the SDK's controller activity and its WebView is found, either directly or by an
 * asynchronous reflective search. URLs are then collected from that activity, and the activity is
 * finished if any of them is blocked.
 */
package p.haeg.ads;

import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.sdk.controller.ControllerActivity;

public class IronSourceInterstitialAd extends AdNetworkBase2 {

    public IronSourceInterstitialConfig adController;

    public IronSourceInterstitialAd(AdNetworkParams h) {
        super(h, new FeaturesController(new AdConfigParams(h.getEventBus(), h.getScope(), AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL, "com.ironsource.sdk.controller.ControllerActivity", false, null)), false);
        // Loaded before initAd so adController is set when bindAdData passes it to the events
        // object.
        loadAdController();
        initAd(h.getLoadedAd(), h.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        getAdNetworkParams().getEventsBridge().reportNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAd(),
                AdFormat.INTERSTITIAL,
                AdSdk.IRONSOURCE,
                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(),
                getAdNetworkParams().getPublisherEventsBridge()
        );
    }

    @Override
    public void reloadConfig() {
        loadAdController();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adMetadata) {

        verifier = new IronSourceAdEvents(ad, adMetadata, adController);
    }

    public final void loadAdController() {
        // Replaces adController with the object the manager currently holds, and reloadConfig
        // calls this to refresh it.
        adController = (IronSourceInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdObjectReady(Object adObject) {
        super.onAdObjectReady(adObject);
        // Without the ControllerActivity class on the classpath the cast below cannot be made, so
        // the method stops here.
        if (!CommonUtils.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity")) {
            return;
        }
        // Assumes the foreground activity is the controller activity.
        ControllerActivity controllerActivity = (ControllerActivity) ActivityTracker.getCurrentActivity();
        // Published before the null check, so subscribers can receive a null activity.
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, controllerActivity);
        if (controllerActivity == null) {
            return;
        }

        verifier.bindActivity(controllerActivity);
        // Searches the window's root view for a WebView. When none is found, the asynchronous
        // reflective search in closeIronSourceActivity is used instead.
        WebView controllerWebView = WebViewUtils.findWebViewIn(controllerActivity.getWindow().getDecorView().getRootView());
        if (controllerWebView != null) {
            attachWebViewClose(controllerWebView, controllerActivity);
        } else {
            closeIronSourceActivity(controllerActivity);
        }
    }

    public final void closeIronSourceActivity(ControllerActivity controllerActivity) {
        // Does not finish the activity itself. It searches the activity by reflection for the
        // WebView, using the config's path for the mediation SDK and the interstitial format, and
        // passes the result to attachWebViewClose.
        ReflectionUtils.findObjectAsync(AdObjectType.IRONSOURCE_INTERSTITIAL_WEBVIEW, WebView.class,
                controllerActivity, adController.getWebViewDetails().getActualMd(verifier.getMediationSdk(), AdFormat.INTERSTITIAL), controllerWebView -> {
                    attachWebViewClose(controllerWebView, controllerActivity);
                });
    }

    public final void attachWebViewClose(WebView controllerWebView, ControllerActivity controllerActivity) {
        // Points the block checker at the WebView, then collects URLs from the activity's fields
        // on the task executor. A null URL set ends the check.
        blockChecker.setWebView(controllerWebView);
        UrlExtractor.collectUrlsAsync(controllerActivity, urls -> {
            if (urls == null) return;
            boolean isClose = isBlocked(urls);
            if (isClose) {
                // When any collected URL is blocked, the controller activity is finished through
                // runOnBackground.
                CommonUtils.runOnBackground(controllerActivity::finish);
            }
        });
    }


}
