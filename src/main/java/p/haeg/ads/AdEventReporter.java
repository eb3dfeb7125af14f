/*
 * Reports ad verification results and ad incidents to an optional external listener and an
 * optional analytics listener, gated by two shared flags. The external listener hears every verify
 * report whatever the flags say. The analytics listener's analyze callback is posted through
 * CommonUtils.runOnMainThread only while the reporter is not stopped, no impression incident has
 * been recorded, and the format is neither BANNER nor NATIVE. reportIncident sets incidentReported
 * when impression events exist, so later verify reports stop reaching analytics until reset, clear
 * or the constructor rebuild the flags.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdEventReporter {

    /**
     * Set once an incident with impression events is reported; while true, verify reports skip the
     * analytics callback.
     */
    public AtomicBoolean incidentReported;
    /**
     * Set by markStopped; while true, verify reports skip the analytics callback, but the external
     * listener is still called.
     */
    public AtomicBoolean stopped;

    public AdEventReporter() {
        initFlags();
    }

    public void markStopped() {
        stopped.set(true);
    }

    /**
     * Same effect as clear: both swap in fresh flag objects rather than setting the existing ones
     * back to false.
     */
    public void reset() {
        initFlags();
    }

    public void clear() {
        initFlags();
    }

    /**
     * Replaces both flag objects instead of resetting them, so code still holding the old public
     * AtomicBoolean instances keeps seeing their old values.
     */
    public final void initFlags() {
        incidentReported = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
    }

    /**
     * The external listener is told first, regardless of the flags, with the current wall-clock
     * time; analytics gets the reason mapped by toAnalyzedResult, e.g. TIMEOUT becomes
     * WILL_ANALYZE_ON_DISPLAY.
     */
    public void reportNotVerified(final Object ad, final AdFormat adFormat, final AdSdk adSdk,
                           final String adUnit, DirectMediationAdNotVerifyReason reason, final TimeoutAdQualityListener externalListener,
                           final AHListener analyticsListener) {
        if (externalListener != null) {
            externalListener.onAdNotVerified(ad, adFormat, reason, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
        }
        if (!stopped.get()) {
            if (!incidentReported.get()) {
                if (adFormat != AdFormat.BANNER && adFormat != AdFormat.NATIVE) {
                    // Only analytics listeners that also implement AHAnalyze receive the analyzed
                    // result.
                    if (analyticsListener instanceof AHAnalyze) {
                        CommonUtils.runOnMainThread(() -> ((AHAnalyze) analyticsListener).onAdAnalyzed(ad, adFormat, adUnit, toAnalyzedResult(reason)));
                    }
                }
            }
        }
    }

    /**
     * Same gating as reportNotVerified, but analytics always receives
     * ANALYZED_SUCCESSFULLY_ON_AD_LOAD.
     */
    public void reportVerified(final Object ad, final AdFormat adFormat, final AdSdk adSdk,
                        final String adUnit, final TimeoutAdQualityListener externalListener, final AHListener analyticsListener) {
        if (externalListener != null) {
            externalListener.onAdVerified(ad, adFormat, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
        }
        if (!stopped.get()) {
            if (!incidentReported.get()) {
                if (adFormat != AdFormat.BANNER && adFormat != AdFormat.NATIVE) {
                    if (analyticsListener instanceof AHAnalyze) {
                        CommonUtils.runOnMainThread(() -> ((AHAnalyze) analyticsListener).onAdAnalyzed(ad, adFormat, adUnit, AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD));
                    }
                }
            }
        }
    }

    /**
     * Does nothing when both sets are empty. When an external listener is present it receives the
     * incident and the analytics listener is skipped entirely; neither path checks the stopped
     * flag.
     */
    public void reportIncident(final Object ad, final AdFormat adFormat, final AdSdk adSdk, final String adUnit,
                        String placement, final AHListener analyticsListener, final TimeoutAdQualityListener externalListener,
                        Set<AdBlockReason> impressionEvents, Set<AdBlockReason> montizeEvents) {
        if (impressionEvents.isEmpty() && montizeEvents.isEmpty()) {
            return;
        }
        // Only impression events mark the incident; a report carrying monetization events alone
        // leaves verify reporting to analytics enabled.
        if (!impressionEvents.isEmpty()) {
            incidentReported.set(true);
        }
        if (externalListener != null) {
            // A null or empty ad unit is sent as an empty string here, while the AHIncident path
            // below passes adUnit unchanged.
            externalListener.onAdIncident(
                    ad,
                    adFormat,
                    placement,
                    adSdk.getId(),
                    adSdk.getName(),
                    !TextUtils.isEmpty(adUnit) ? adUnit : "",
                    impressionEvents.toArray(new AdBlockReason[impressionEvents.size()]),
                    montizeEvents.toArray(new AdBlockReason[montizeEvents.size()]),
                    System.currentTimeMillis()
            );
        } else {
            if (analyticsListener == null) {
                return;
            }

            // The sets are turned into arrays inside the task, so they are read when it runs, not
            // when it is posted.
            CommonUtils.runOnMainThread(() -> {
                if (!impressionEvents.isEmpty()) {
                    analyticsListener.onAdBlocked(
                            ad,
                            placement,
                            adFormat,
                            impressionEvents.toArray(new AdBlockReason[impressionEvents.size()])
                    );
                }

                // Runs even when impressionEvents is empty, so AHIncident listeners also hear
                // monetization-only incidents that onAdBlocked skips.
                if (analyticsListener instanceof AHIncident) {
                    ((AHIncident) analyticsListener).onAdIncident(
                            ad,
                            placement,
                            adSdk,
                            adUnit,
                            adFormat,
                            impressionEvents.toArray(new AdBlockReason[impressionEvents.size()]),
                            montizeEvents.toArray(new AdBlockReason[montizeEvents.size()])
                    );
                }
            });
        }
    }

    /**
     * Maps TIMEOUT and AD_VALIDATED_ON_DISPLAY to WILL_ANALYZE_ON_DISPLAY and every other reason
     * to the unsupported-network result; a null reason throws from the switch.
     */
    public final AHAdAnalyzedResult toAnalyzedResult(DirectMediationAdNotVerifyReason reason) {
        switch (reason) {
            case TIMEOUT:
            case AD_VALIDATED_ON_DISPLAY:
                return AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            default:
                return AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
        }
    }
}
