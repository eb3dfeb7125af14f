/*
 * Base for fullscreen ad network adapters that check an ad's web content for blocking and report
 * the outcome. The constructor subscribes a fullscreen-duration timeout and creates the
 * WebViewCallback checker and the StatusReporter. Callers then run initAd, where the subclass's
 * bindAdData runs before attachReporter wires the verifier into both. The checker's results come
 * back through blockListener, which publishes events and sends incident or verified reports
 * through the events bridge. onAdDisplayed tears down the checker, reporter, verifier and timer
 * subscription.
 */
package p.haeg.ads;

import android.webkit.WebView;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class AdNetworkBase2 extends AdNetworkAdapter {

    public final AdFormat adFormat;
    public AdNetworkHandler verifier;
    public StatusReporter reportTask;
    public EventSubscription<Long> timeoutTimer;

    public final WebViewCallback blockChecker;

    /**
     * Receives the checker's verdicts. Both block callbacks reach reportIncident, because the
     * basic one forwards to the detailed one with an empty set of non-blocking reasons.
     */
    public final WebViewAdBlockCallback blockListener = new WebViewAdBlockCallback() {
        @Override
        public void onAdBlockResult(WeakReference<WebView> weakReference, Set<AdBlockReason> adBlockReasons) {
            // Resets state before the blocked event is published, so subscribers see the adapter
            // already reset.
            onReset();
            getEventBus().publish(AdEvent.ON_AD_BLOCKED, adBlockReasons.toArray(new AdBlockReason[adBlockReasons.size()]));
            onAdBlockResultDetailed(weakReference, adBlockReasons, new HashSet<>());
        }


        @Override
        public void onAdBlockResultDetailed(WeakReference<WebView> weakReference, Set<AdBlockReason> adBlockReasons, Set<AdBlockReason> nonBlockingReasons) {
            getAdNetworkParams().getEventsBridge().reportIncident(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat,
                    verifier.getAdSdk(), verifier.getCreativeId(weakReference.get()), verifier.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(),
                    getAdNetworkParams().getMediationEvent(), adBlockReasons, nonBlockingReasons);
        }

        @Override
        public void onAdBlockCheckStart() {
            // The SPL scan of the ad content runs on the executor, so ON_AD_TYPE_EXTRACTED below
            // is published without waiting for it.
            TaskExecutor.getInstance().execute(new SafeTask(() -> {
                Logger.logSevere("######## onDataExtracted - 1");
                boolean splBlocked = isBlocked(WebViewUtils.extractMatches(verifier.getAdContent(), AdNetworkManager.getInstance().getSplPattern()));
                Logger.logSevere("######## onDataExtracted - 2");
                // Verified is reported only when isBlocked returns false for the matches found in
                // the ad content.
                if (!splBlocked) {
                    Logger.logSevere("######## onDataExtracted - 3");
                    getAdNetworkParams().getEventsBridge().reportVerified(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat,
                            verifier.getAdSdk(), verifier.getAdUnitId(), null, getAdNetworkParams().getPublisherEventsBridge());
                    Logger.logSevere("######## onDataExtracted - 4");
                }
            }));
            getEventBus().publish(AdEvent.ON_AD_TYPE_EXTRACTED, verifier.getCreativeType());
        }
    };

    @Override
    public void startMonitoring() {
        blockChecker.startView();
    }

    @Override
    public void reloadConfig() {
        if (reportTask != null) reportTask.reloadConfig();
    }

    @Override
    public AdResult getAdResult() {
        return blockChecker.getBlockResult();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Loading is never held back for verification, because results arrive later through
        // blockListener.
        return VerificationStatus.DO_NOT_WAIT;
    }

    public final void startTimeoutTimer() {
        // When ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION fires, onTimeoutExceeded runs with the
        // limit that was exceeded.
        timeoutTimer = new EventSubscription<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onTimeoutExceeded);
        getEventBus().subscribe(timeoutTimer);
    }

    @Override
    public void onStop() {
        blockChecker.stopAdView();
    }

    public AdNetworkBase2(AdNetworkParams adNetworkParams, FeaturesController featuresController, boolean isAdBlockedEnabled) {
        // Verification defaults to enabled.
        this(adNetworkParams, featuresController, isAdBlockedEnabled, true);
    }

    public AdNetworkBase2(AdNetworkParams adNetworkParams, FeaturesController featuresController, boolean isAdBlockedEnabled, boolean enableVerification) {
        super(adNetworkParams, featuresController);
        startTimeoutTimer();
        adFormat = featuresController.getFeaturesParams().getAdFormat();
        blockChecker = new WebViewCallback(blockListener, adFormat, adNetworkParams.getMediatorExtraData().getAd(), null, isAdBlockedEnabled);
        // The reporter is told whether this ad came through a mediation event, which it knows from
        // whether the params carry one.
        this.reportTask = new StatusReporter(adFormat, getEventBus(), adNetworkParams.getMediationEvent() != null, getFeatures().isOmEnabled(), enableVerification);
    }

    public abstract void bindAdData(Object adData, AdInfo2 adInfo);

    public void initAd(Object adData, AdInfo2 adInfo, AdType adType, DataEnricher dataEnricher) {
        // bindAdData runs first because attachReporter hands the verifier to both the reporter and
        // the checker, so the verifier must already be assigned.
        bindAdData(adData, adInfo);
        attachReporter(adInfo.getPlacementId(), adType, dataEnricher);
    }

    public boolean isBlocked(Set<String> splQueries) {
        return blockChecker.isBlocked(splQueries);
    }

    public boolean isUrlBlocked(WeakReference<WebView> webViewWeakReference, Set<String> splQueries) {
        return blockChecker.isUrlBlocked(webViewWeakReference, splQueries);
    }

    public final void attachReporter(String placementId, AdType adType, DataEnricher dataEnricher) {
        reportTask.init(placementId, verifier, adType, dataEnricher);
        blockChecker.attach(verifier, reportTask);
    }

    /**
     * After display, the checker is destroyed and the reporter and verifier are released and
     * nulled. The null checks here and in reloadConfig keep repeated calls from touching released
     * objects.
     */
    @Override
    public void onAdDisplayed() {
        if (blockChecker != null) {
            blockChecker.destroy();
        }
        if (reportTask != null) {
            reportTask.release();
            reportTask = null;
        }
        if (verifier != null) {
            verifier.release();
            verifier = null;
        }

        // The timeout subscription is removed so a late duration event no longer reaches
        // onTimeoutExceeded.
        getEventBus().unsubscribe(timeoutTimer);
        timeoutTimer = null;

        super.onAdDisplayed();
    }

    /**
     * Handles a fullscreen ad that stayed open too long. It publishes a block with
     * APP_EXPERIENCE_FORCE_CLOSE_AD, reports the same reason as an incident with no creative
     * object, stops the ad view and passes the exceeded duration to the checker. Unit is returned
     * to fit the Kotlin callback type.
     */
    public Unit onTimeoutExceeded(Long maxAdDuration) {
        getEventBus().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> adBlockReasons = new HashSet<>();
        adBlockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        getAdNetworkParams().getEventsBridge().reportIncident(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat,
                verifier.getAdSdk(), verifier.getCreativeId((Object) null), verifier.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(), getAdNetworkParams().getMediationEvent(),
                adBlockReasons, new HashSet<>());
        blockChecker.stopAdView();
        blockChecker.updateDelay(maxAdDuration);
        return Unit.INSTANCE;
    }

}
