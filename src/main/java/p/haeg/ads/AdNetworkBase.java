/*
 * Runs the shared flow for verifying an ad and acting on the verdict. A subclass's bindAdData sets
 * adSource, and createAdVerifier then builds adVerifier and attaches blockDetector. onAdLoaded and
 * onAdObjectReady pull the ad's data and JSON, feed them to the verifier and run verifyAdResult.
 * Verdicts from JSON parsing and from the WebView detector both land in adResult and go out
 * through the events bridge and the event bus. onAdDisplayed tears everything down and drops the
 * expiry subscription, and an expiry event blocks the ad as a forced close.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkBase extends AdNetworkAdapter {

    /**
     * Set by the subclass's bindAdData. Methods below read it without null checks.
     */
    public AdFormatProvider adSource;
    /**
     * Parses block reasons from the ad's JSON. onAdDisplayed clears it and sets it to null.
     */
    public GsonUtil verifierSettings;
    /**
     * Created in createAdVerifier. showAd, onRefresh, onAdDisplayed and onAdExpired call it
     * without a null check, so they need processAd to have run.
     */
    public NativeAdAdapter adVerifier;
    /**
     * Starts as UNKNOWN and collects block and report reasons. getAdResult merges in the
     * detector's own result.
     */
    public AdResult adResult;
    public AdFormat adFormat;
    public final WebViewCallback blockDetector;
    /**
     * Subscription to the fullscreen duration-limit event. onAdDisplayed unsubscribes it and sets
     * it to null.
     */
    public EventSubscription<Long> expiryTimer;

    public AdNetworkBase(AdNetworkParams mediatorExtraData, FeaturesController adapterParams) {
        super(mediatorExtraData, adapterParams);
        registerExpiryCallback();
        adFormat = adapterParams.getFeaturesParams().getAdFormat();
        verifierSettings = new GsonUtil();
        // blockListener is a field initializer, so it is already set when this runs even though it
        // is declared further down.
        blockDetector = new WebViewCallback(
                blockListener,
                adFormat,
                mediatorExtraData.getMediatorExtraData().getAd(),
                verifierSettings,
                false
        );
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Receives the WebView-based verdicts from blockDetector. A plain block result resets the
     * adapter, announces the block on the event bus and reports it with an empty report set. A
     * detailed result only reports, without resetting or announcing.
     */
    public final WebViewAdBlockCallback blockListener = new WebViewAdBlockCallback() {
        @Override
        public void onAdBlockResult(WeakReference<WebView> adView, Set<AdBlockReason> blocked) {
            onReset();
            getEventBus().publish(AdEvent.ON_AD_BLOCKED, blocked.toArray(new AdBlockReason[0]));
            reportAdResult(adView.get(), blocked, new HashSet<>());
        }

        @Override
        public void onAdBlockResultDetailed(WeakReference<WebView> adView, Set<AdBlockReason> blocked, Set<AdBlockReason> reported) {
            reportAdResult(adView.get(), blocked, reported);
        }

        // Fires when the detector starts checking and publishes adSource's creative type, so
        // adSource must already be bound.
        @Override
        public void onAdBlockCheckStart() {
            getEventBus().publish(AdEvent.ON_AD_TYPE_EXTRACTED, getAdInfo());
        }
    };

    @Override
    public void onStop() {

    }

    @Override
    public void showAd() {
        adVerifier.onUserConsumed(null);
    }

    @Override
    public void onRefresh() {
        adVerifier.release();
    }

    @Override
    public AdResult getAdResult() {
        // Merges the parsing verdict with the detector's verdict, so callers get both in one
        // result.
        return adResult.merge(blockDetector.getBlockResult());
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    public AdCreativeType getAdInfo() {
        return adSource.getCreativeType();
    }

    /**
     * Subscribes onAdExpired to the duration-limit event. It is called from the constructor, so it
     * is in place before any ad is bound.
     */
    public final void registerExpiryCallback() {
        expiryTimer = new EventSubscription<>(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                this::onAdExpired
        );
        getEventBus().subscribe(expiryTimer);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    public abstract Object extractAdData(Object ad, String eventName);

    public abstract JSONObject extractJson(Object ad);

    public abstract void bindAdData(Object ad, AdInfo2 adInfo);

    public abstract Object extractPlayerData(Object ad);

    @Override
    public void onAdLoaded(Object ad) {
        blockDetector.resume();
        // adSource.onAdLoaded always receives the extracted object, even when it is null.
        // Verification runs only when that object is non-null.
        Object adObj = extractAdData(ad, null);
        adSource.onAdLoaded(adObj);
        if (adObj != null) {
            handleAdLoaded(ad, adObj);
        }
    }

    /**
     * bindAdData must run first, because createAdVerifier and buildRequest read adSource, which it
     * sets.
     */
    public void processAd(Object ad, AdInfo2 adInfo, DataEnricher metaDataProvider) {
        bindAdData(ad, adInfo);
        createAdVerifier(adInfo.getPlacementId(), metaDataProvider);
    }

    public final void createAdVerifier(String placementId, DataEnricher metaDataProvider) {
        NativeAdAdapter newNativeInstance = new NativeAdAdapter(
                buildRequest(placementId),
                adSource,
                metaDataProvider,
                adFormat,
                getEventBus(),
                getAdNetworkParams().getMediationEvent() != null,
                getFeatures().isOmEnabled()
        );
        // adVerifier is assigned before init runs. blockDetector is attached last, with both
        // adSource and the new verifier.
        adVerifier = newNativeInstance;
        newNativeInstance.init(placementId, adSource, adSource.getAdFormat(), metaDataProvider);
        blockDetector.attach(adSource, adVerifier);
    }

    public final RequestContext buildRequest(String placementId) {
        RequestContext standardRequest = new RequestContext(placementId, adSource.getAdSdk());
        standardRequest.setAdFormat(adFormat);
        // The request goes out with NATIVE as its format, while adFormat keeps the ad's real
        // format.
        standardRequest.setFormat(AdFormat.NATIVE);
        standardRequest.setAdUnitIdOverride(adSource.getAdUnitIdOverride());
        standardRequest.setNetworkSdk(adSource.getMediationSdk());
        return standardRequest;
    }

    public final void handleAdLoaded(Object ad, Object adObj) {
        // The same JSON object goes to the verifier and then to verification. Subclasses may
        // return null from extractJson.
        JSONObject json = extractJson(adObj);
        adVerifier.onNativeAdLoaded(ad, json);
        verifyAdResult(ad, json);
    }

    public final void verifyAdResult(Object ad, JSONObject json) {
        try {
            Set<BlockReason> reasons = verifierSettings.parseBlockReasons(json);
            // No reasons means the ad passes: the state moves to VERIFIED and the bridge reports
            // it as verified.
            if (reasons.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getAdNetworkParams().getEventsBridge().reportVerified(
                        getAdNetworkParams().getMediatorExtraData().getAd(),
                        adFormat,
                        adSource.getAdSdk(),
                        getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                        getAdNetworkParams().getMediationEvent(),
                        getAdNetworkParams().getPublisherEventsBridge()
                );
            } else {
                Set<AdBlockReason> blockReasons = new HashSet<>();
                Set<AdBlockReason> reportReasons = new HashSet<>();

                // Splits the reasons by action. BLOCK_AND_SEND goes to the block set and is
                // reported as a block, REPORT_AND_SEND goes to the report set, and any other
                // action is dropped. For example, A to block, B to report and C with another
                // action give blockReasons {A} and reportReasons {B}. The HashSets drop duplicate
                // AdBlockReason values.
                for (BlockReason reason : reasons) {
                    switch (reason.getAction(false)) {
                        case BLOCK_AND_SEND:
                            blockReasons.add(reason.getBlockReason());
                            adVerifier.report(ad, json, reason, true, false);
                            break;
                        case REPORT_AND_SEND:
                            reportReasons.add(reason.getBlockReason());
                            adVerifier.report(ad, json, reason, false, false);
                            break;
                        default:
                            break;
                    }
                }
                adResult.blockReasons.addAll(blockReasons);
                adResult.reportReasons.addAll(reportReasons);
                // Report-only reasons still leave the ad VERIFIED. Only a non-empty block set
                // takes the BLOCKED path.
                if (blockReasons.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    getAdNetworkParams().getEventsBridge().reportVerified(
                            getAdNetworkParams().getMediatorExtraData().getAd(),
                            adFormat,
                            adSource.getAdSdk(),
                            getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                            getAdNetworkParams().getMediationEvent(),
                            getAdNetworkParams().getPublisherEventsBridge()
                    );
                } else {
                    adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                    // On a block, the source state is cleared and the verifier gets a weak
                    // reference to the detector's WebView. Then the ad view is stopped, the
                    // adapter resets and the block reasons go out on the event bus.
                    adSource.clearAdState();
                    adVerifier.injectWebViewClient(new WeakReference<>(blockDetector.getWebView()));
                    blockDetector.stopAdView();
                    onReset();
                    getEventBus().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[0]));
                }
                // REPORTED is requested after VERIFIED or BLOCKED, and changeAdStateIfNeeded
                // decides whether it replaces them.
                if (!reportReasons.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                }
                // The incident is reported in both branches, with block and report sets, either of
                // which may be empty.
                reportAdResult(ad, blockReasons, reportReasons);
            }
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, so the caller sees no error.
            e.printStackTrace();
        }
    }

    /**
     * The ad argument is used only to look up the creative id. Format, SDK and ad unit come from
     * adSource and the mediation params.
     */
    public final void reportAdResult(Object ad, Set<AdBlockReason> blocked, Set<AdBlockReason> reported) {
        getAdNetworkParams().getEventsBridge().reportIncident(
                getAdNetworkParams().getMediatorExtraData().getAd(),
                adFormat,
                adSource.getAdSdk(),
                adSource.getCreativeId(ad),
                adSource.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                blocked,
                reported
        );
    }

    @Override
    public void onAdObjectReady(Object ad) {
        super.onAdObjectReady(ad);
        // Uses the ad itself when it is an Activity, otherwise the activity ActivityTracker
        // reports as current.
        Activity activity = ad instanceof Activity ? (Activity) ad : ActivityTracker.getCurrentActivity();
        adSource.getCreativeId(activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // Follows the same pattern as onAdLoaded, but the data comes from extractPlayerData, and a
        // null result skips verification.
        Object adObj = extractPlayerData(ad);
        adSource.onAdLoaded(adObj);
        if (adObj != null) {
            handleAdLoaded(ad, adObj);
        }
    }

    @Override
    public void onAdDisplayed() {
        // Releases the verifier, source and detector and drops the expiry subscription, so later
        // expiry events no longer reach onAdExpired. verifierSettings is null afterwards.
        adVerifier.release();
        adSource.release();
        blockDetector.destroy();
        if (verifierSettings != null) {
            verifierSettings.clearCache();
            verifierSettings = null;
        }
        adResult.releaseResources();
        getEventBus().unsubscribe(expiryTimer);
        expiryTimer = null;
        super.onAdDisplayed();
    }

    // Called when a fullscreen ad stays open longer than allowed: block it as a forced close
    public Unit onAdExpired(Long duration) {
        getEventBus().publish(
                AdEvent.ON_AD_BLOCKED,
                new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD}
        );
        // The verifier gets the elapsed duration. The incident is then reported with only
        // APP_EXPERIENCE_FORCE_CLOSE_AD, using null for the creative id lookup, and the ad view is
        // stopped.
        adVerifier.setDelay(duration);
        Set<AdBlockReason> blocked = new HashSet<>();
        blocked.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        getAdNetworkParams().getEventsBridge().reportIncident(
                getAdNetworkParams().getMediatorExtraData().getAd(),
                adFormat,
                adSource.getAdSdk(),
                adSource.getCreativeId(null),
                adSource.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                blocked,
                new HashSet<>()
        );
        blockDetector.stopAdView();
        // Unit.INSTANCE is returned because this method is passed as the subscription's Kotlin
        // function.
        return Unit.INSTANCE;
    }
}
