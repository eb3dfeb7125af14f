/*
 * Verifies a Unity rewarded ad at display time instead of at load. The constructor fetches the
 * RewardedConfig2 registered for UNITY and REWARDED, then calls initAd with REWARDED_AD_HTML;
 * bindAdData installs a RewardedUnityAd as the verifier. At load the ad is reported as not
 * verified with AD_VALIDATED_ON_DISPLAY. When the ad object is ready, the current activity is
 * searched for the ad's WebView and its URLs are collected. If the collected set is blocked, the
 * activity is finished.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class UnityLoadedAd extends AdNetworkBase2 {

    public RewardedConfig2 rewardedConfig;

    public UnityLoadedAd(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeaturesController((new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.UNITY, AdFormat.REWARDED, (String) null, false, (VideoMuter) null))), false);
        // rewardedConfig must be set before onAdObjectReady reads its wv and urls settings.
        loadConfig();
        initAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), AdType.REWARDED_AD_HTML, null);
    }

    public final void loadConfig() {
        // The cast requires the object registered for UNITY and REWARDED to be a RewardedConfig2.
        this.rewardedConfig = (RewardedConfig2) AdNetworkManager.getInstance().getAdObject(AdSdk.UNITY, AdFormat.REWARDED);
    }

    @Override
    public void bindAdData(Object obj, AdInfo2 adInfo2) {
        this.verifier = new RewardedUnityAd(obj, adInfo2);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void reloadConfig() {
        loadConfig();
        // Clearing the verifier's state needs bindAdData to have run already.
        verifier.clearAdState();
    }

    @Override
    public void onAdLoaded(Object obj) {
        super.onAdLoaded(obj);
        // Reported as not verified at load because the check happens only once the ad is
        // displayed.
        getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), AdFormat.REWARDED, AdSdk.UNITY, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }

    @Override
    public void onAdObjectReady(final Object obj) {
        super.onAdObjectReady(obj);
        final Activity currentActivity = ActivityTracker.getCurrentActivity();
        // The event is published even when no activity is tracked; the steps below need one.
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        if (currentActivity != null) {
            this.verifier.getCreativeId(currentActivity);
            // The WebView is found by reflection inside the activity, using the wv config's value
            // for the verifier's mediation SDK and REWARDED; the result goes to blockChecker.
            WebView webView = (WebView) ReflectionUtils.findObject(AdObjectType.UNITY_REWARDED_WEBVIEW, WebView.class, currentActivity, this.rewardedConfig.getWvConfig().getActualMd(this.verifier.getMediationSdk(), AdFormat.REWARDED));
            blockChecker.setWebView(webView);
            // URLs are gathered asynchronously with the urls config's value, and the callback
            // receives the collected set.
            UrlExtractor.collectUrlsAsync(currentActivity, this.rewardedConfig.getUrlsConfig().getActualMd(this.verifier.getMediationSdk(), AdFormat.REWARDED), set -> {
                // Close the ad activity when the extracted content is blocked
                if (isBlocked(set)) {
                    // finish is posted through CommonUtils.runOnBackground instead of being called
                    // inside the callback.
                    CommonUtils.runOnBackground(currentActivity::finish);
                }
            });
        }
    }
}
