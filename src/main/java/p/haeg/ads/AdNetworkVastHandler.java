/*
 * Base adapter that checks a VAST ad against the block rules once it loads. A subclass sets
 * adHandler in bindAdContent; loadAdContent must run before onAdLoaded, because startVerification
 * builds adVerifier, which the later steps use. On load, the VAST text from adHandler is wrapped
 * in JSON and handed to adVerifier. Each parsed text node is then looked up in adBlockRegistry,
 * and the block and report reasons found are collected into adResult. blockListener sends the
 * WebView session's own block results down the same incident-reporting path. onAdDisplayed
 * releases the verifier, handler, session, registry and duration subscription.
 */
package p.haeg.ads;

import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AdNetworkVastHandler extends AdNetworkAdapter {

    public final WebViewCallback verificationSession;
    /**
     * verificationSession receives this listener in the constructor and calls it back. The plain
     * result resets the adapter, publishes ON_AD_BLOCKED and reports with an empty report set. The
     * detailed result only reports the incident, with no reset and no event.
     */
    public final WebViewAdBlockCallback blockListener = new WebViewAdBlockCallback() {

        @Override
        public void onAdBlockResult(WeakReference<WebView> webViewWeakReference, Set<AdBlockReason> adBlockReasons) {
            onReset();
            getEventBus().publish(AdEvent.ON_AD_BLOCKED, adBlockReasons.toArray(new AdBlockReason[adBlockReasons.size()]));
            // The WeakReference may already be cleared, so reportAdResult can receive a null
            // object, which it uses only to ask adHandler for the creative id.
            reportAdResult(webViewWeakReference.get(), adBlockReasons, new HashSet<>());
        }


        @Override
        public void onAdBlockResultDetailed(WeakReference<WebView> webViewWeakReference, Set<AdBlockReason> adBlockReasons, Set<AdBlockReason> reportReasons) {
            reportAdResult(webViewWeakReference.get(), adBlockReasons, reportReasons);
        }


        @Override
        public void onAdBlockCheckStart() {
            // As soon as the WebView check begins, the creative type is announced as VIDEO.
            getEventBus().publish(AdEvent.ON_AD_TYPE_EXTRACTED, AdCreativeType.VIDEO);
        }
    };

    /**
     * Kept in a field so onAdDisplayed can unsubscribe the same instance and then drop it.
     */
    public EventSubscription<Long> durationLimitSubscription;

    public AdFormat adFormat;

    public AdFormatProvider adHandler;
    public NativeAdAdapter adVerifier;
    public AdResult adResult;

    public GsonUtil adBlockRegistry;

    public AdNetworkVastHandler(AdNetworkParams adNetworkParams, FeaturesController featuresController) {
        super(adNetworkParams, featuresController);
        // Subscribes during construction. handleForceClose uses adVerifier and adHandler, which
        // exist only after loadAdContent, so the duration event is expected to arrive after that.
        registerDurationListener();

        AdConfigParams adConfigParams = featuresController.getFeaturesParams();
        this.adFormat = adConfigParams.getAdFormat();
        this.adBlockRegistry = new GsonUtil();
        // The session shares adBlockRegistry with the rule check, and gets blockListener so its
        // findings reach reportAdResult.
        this.verificationSession = new WebViewCallback(this.blockListener, this.adFormat, adNetworkParams.getMediatorExtraData().getAd(), this.adBlockRegistry, false);
        // Starts as UNKNOWN; checkVerificationRules later moves it to VERIFIED, BLOCKED or
        // REPORTED through changeAdStateIfNeeded.
        this.adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void onAdFailed() {
        adVerifier.clear();
    }

    @Override
    public void onAdDestroyed() {
        adHandler.clearAdState();
    }


    @Override
    public AdResult getAdResult() {
        // Combines the VAST rule outcome kept here with the WebView session's block result, so
        // callers see both sources in one AdResult.
        return this.adResult.merge(verificationSession.getBlockResult());
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Returned whatever adResult currently holds.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    public final void registerDurationListener() {
        // handleForceClose returns Unit, so the method reference fits the subscription's Kotlin
        // function type.
        this.durationLimitSubscription = new EventSubscription<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::handleForceClose);
        getEventBus().subscribe(this.durationLimitSubscription);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The session is resumed before the handler sees the ad, so WebView checks run while the
        // VAST is processed.
        this.verificationSession.resume();

        adHandler.onAdLoaded(ad);

        String vastContent = adHandler.getVastContent();

        processVastContent(ad, vastContent);
    }

    @Override
    public void onStop() {

    }

    public abstract void bindAdContent(Object ad, AdInfo2 adContent);

    /**
     * Binding comes first so that adHandler exists before startVerification reads it;
     * payloadEnricher may be null, as the AppLovin subclass passes.
     */
    public void loadAdContent(Object ad, AdInfo2 adContent, DataEnricher payloadEnricher) {
        bindAdContent(ad, adContent);

        startVerification(adContent.getAdUnitId(), payloadEnricher);
    }


    public final void startVerification(String auid, DataEnricher payloadEnricher) {
        RequestContext session = createAdSession(auid);
        // The two booleans say whether a mediation event exists and whether OM is enabled in the
        // features; the verifier is then initialised and attached to the session in that order.
        adVerifier = new NativeAdAdapter<>(session, adHandler, payloadEnricher, this.adFormat, getEventBus(), getAdNetworkParams().getMediationEvent() != null, getFeatures().isOmEnabled());
        adVerifier.init(auid, adHandler, adHandler.getAdFormat(), payloadEnricher);
        verificationSession.attach(adHandler, adVerifier);
    }


    public final RequestContext createAdSession(String auid) {
        RequestContext adSession = new RequestContext(auid, adHandler.getAdSdk());
        adSession.setAdFormat(this.adFormat);
        // The content format is always NATIVE, while the ad format comes from the features config.
        adSession.setContentFormat(AdFormat.NATIVE);
        adSession.setAdUnitKey(adHandler.getAdUnitIdOverride());
        adSession.setMediationSdk(adHandler.getMediationSdk());
        return adSession;
    }


    public void processVastContent(Object adObject, String vast_content) {
        try {
            // No VAST text means no rule check: the ad is reported as not verified with
            // AD_VALIDATED_ON_DISPLAY, and adResult keeps its current state.
            if (vast_content == null) {
                getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), this.adFormat, adHandler.getAdSdk(),
                        getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
            } else {
                // The extracted markup is stored under "ge_vast_content" for the verifier, and its
                // text nodes become the keys checked against the rules.
                String vast = XmlTextUtils.extractAdMarkup(vast_content);
                JSONObject vast_payload = new JSONObject();
                vast_payload.put("ge_vast_content", vast);
                adVerifier.onNativeAdLoaded(adObject, vast_payload);
                checkVerificationRules(adObject, vast_payload, XmlTextUtils.parseTextNodes(vast));
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Each node name is looked up in the registry. BLOCK_AND_SEND reports with the block flag set
     * and collects a block reason. REPORT_AND_SEND reports without it and collects a report
     * reason. Any other action is ignored. For example, nodes {a, b} with a giving BLOCK_AND_SEND
     * and b giving REPORT_AND_SEND produce one block and one report reason, so the ad goes to
     * BLOCKED and REPORTED is then requested.
     */
    public final void checkVerificationRules(Object adObject, JSONObject vastContent, Set<String> nodeTypes) {
        try {
            Set<AdBlockReason> adBlockReasonSet = new HashSet<>();
            Set<AdBlockReason> reportReasonSet = new HashSet<>();
            Set<String> alreadySentForContentType = new HashSet<>();
            for (String qualifiedName : nodeTypes) {
                // The registry is null after onAdDisplayed; the method then returns without
                // touching adResult or reporting anything.
                if (this.adBlockRegistry == null) {
                    return;
                }
                BlockReason adBlockRule = this.adBlockRegistry.evaluate(qualifiedName, null);

                if (alreadySentForContentType.contains(qualifiedName))
                    continue;

                switch (adBlockRule.getAction(false)) {
                    case BLOCK_AND_SEND:
                        adVerifier.report(adObject, vastContent, adBlockRule, true, false);
                        adBlockReasonSet.add(adBlockRule.getBlockReason());
                        break;
                    case REPORT_AND_SEND:
                        adVerifier.report(adObject, vastContent, adBlockRule, false, false);
                        reportReasonSet.add(adBlockRule.getBlockReason());
                        break;
                    default:
                        break;
                }

                alreadySentForContentType.add(qualifiedName);
            }

            this.adResult.blockReasons.addAll(adBlockReasonSet);
            this.adResult.reportReasons.addAll(reportReasonSet);

            // Report reasons alone do not block: with no block reasons the ad is marked VERIFIED
            // and reported as verified.
            if (adBlockReasonSet.isEmpty()) {
                this.adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getAdNetworkParams().getEventsBridge().reportVerified(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat,
                        adHandler.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getAdUnitId(), getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
            } else {
                this.adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                adHandler.clearAdState();
                // In the block path the handler state is cleared, the verifier gets the session's
                // WebView, the ad view is stopped, the adapter is reset, and only then is
                // ON_AD_BLOCKED published.
                this.adVerifier.injectWebViewClient(new WeakReference<>(this.verificationSession.getWebView()));
                this.verificationSession.stopAdView();
                onReset();
                getEventBus().publish(AdEvent.ON_AD_BLOCKED, adBlockReasonSet.toArray(new AdBlockReason[adBlockReasonSet.size()]));
            }

            if (!reportReasonSet.isEmpty()) {
                // Requested after VERIFIED or BLOCKED; whether the state really changes is decided
                // by changeAdStateIfNeeded.
                this.adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            }

            // The incident report is sent on every completed pass, even when both sets are empty.
            reportAdResult(adObject, adBlockReasonSet, reportReasonSet);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public final void reportAdResult(Object adObject, Set<AdBlockReason> adBlockReasonSet, Set<AdBlockReason> reportReasonSet) {
        getAdNetworkParams().getEventsBridge().reportIncident(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat,
                adHandler.getAdSdk(), adHandler.getCreativeId(adObject), adHandler.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(), getAdNetworkParams().getMediationEvent(), adBlockReasonSet, reportReasonSet);
    }


    @Override
    public void onAdDisplayed() {
        // Tears everything down once the ad is shown. Because adBlockRegistry becomes null, any
        // later rule check returns at once. The superclass runs last.
        this.adVerifier.release();
        this.adHandler.release();
        this.verificationSession.destroy();
        adBlockRegistry = null;
        adResult.releaseResources();
        getEventBus().unsubscribe(this.durationLimitSubscription);
        durationLimitSubscription = null;

        super.onAdDisplayed();
    }

    /**
     * Runs when a full-screen ad passes its duration limit. It publishes a force-close block,
     * records the time spent on the verifier, reports an incident with that single reason and a
     * null creative object, and stops the ad view; adResult is not changed here.
     */
    public Unit handleForceClose(Long timeSpent) {
        getEventBus().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        adVerifier.setDelay(timeSpent);
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        getAdNetworkParams().getEventsBridge().reportIncident(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat,
                adHandler.getAdSdk(), adHandler.getCreativeId(null), adHandler.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(), getAdNetworkParams().getMediationEvent(), blockReasons, new HashSet<>());
        verificationSession.stopAdView();
        return Unit.INSTANCE;
    }
}
