package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;

/**
 * Full-screen handler whose ad is checked through the WebView of the activity that shows it; the
 * verifier hears of the loaded ad, and the app that it will be analyzed on display. Subclasses load
 * their config and set the verifier.
 */
public abstract class ActivityWebViewNetwork extends AdNetworkBase2 {

    protected ActivityWebViewNetwork(AdNetworkParams params, FeaturesController featuresController, boolean isAdBlockedEnabled) {
        super(params, featuresController, isAdBlockedEnabled);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base class handles the load before the verifier hears of the ad.
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
        // Sent on every load: this ad is verified when shown, so the app is told it was not
        // verified at load.
        getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat, verifier.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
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
        // Only the current activity's decor view is searched. With no WebView found, the block
        // checker keeps what it had before.
        WebView webView = WebViewUtils.findWebViewIn(activity.getWindow().getDecorView());
        if (webView != null) {
            blockChecker.setWebView(webView);
        }
    }
}
