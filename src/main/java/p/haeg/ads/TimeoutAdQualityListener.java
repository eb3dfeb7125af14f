/*
 * Wraps an AdQualityListener and adds a per-ad timeout. scheduleTimeout arms a task that reports a
 * TIMEOUT not-verified result after timeoutMillis, and any verdict for the same ad object cancels
 * it first. Results go to listener until setDisplayListener sets displayFlag; after that,
 * incidents and verifications go to displayListener until the next such verdict clears the flag.
 */
package p.haeg.ads;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeoutAdQualityListener implements AdQualityListener {

    public final long timeoutMillis;
    public final Map<Object, ScheduledFuture<?>> pendingTimeouts;
    /**
     * Set when a timeout is armed and cleared by every verdict, so null means nothing is pending.
     */
    public Long startTime = null;
    public AtomicBoolean displayFlag = new AtomicBoolean(false);
    public AdQualityListener displayListener;
    public AdQualityListener listener;

    public TimeoutAdQualityListener(AdQualityListener listener, Long timeoutMillis) {
        this.listener = listener;
        // A null timeout falls back to AdConstants.TIMEOUT_MS.
        this.timeoutMillis = timeoutMillis == null ? AdConstants.TIMEOUT_MS : timeoutMillis;
        this.pendingTimeouts = new HashMap<>();
    }

    public void scheduleTimeout(Object adObject, AdFormat format, int formatId, String auid) {
        // Scheduling again for the same object replaces the earlier task, so only one timeout runs
        // per ad.
        cancelTimeout(adObject);
        startTime = System.currentTimeMillis();
        displayFlag.set(false);

        // When the timeout fires, it calls this class's own onAdNotVerified, which removes its map
        // entry and forwards TIMEOUT with the time it fired.
        ScheduledFuture<?> timeoutTask = TaskExecutor.getInstance().schedule(new SafeTask(() ->
            onAdNotVerified(adObject, format, DirectMediationAdNotVerifyReason.TIMEOUT, formatId, auid, System.currentTimeMillis())
        ), timeoutMillis, TimeUnit.MILLISECONDS);

        pendingTimeouts.put(adObject, timeoutTask);
    }

    @Override
    public void onAdIncident(Object wrapper, AdFormat adFormat, String auid, int formatId, String reportData, String showData, AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp) {
        cancelTimeout(wrapper);
        startTime = null;
        // While displaying, the incident reaches displayListener as an on-display incident and
        // listener is skipped; the flag is cleared afterwards so the next verdict goes to
        // listener.
        if (displayFlag.get()) {
            if (displayListener != null) {
                displayListener.onAdIncidentOnDisplay(wrapper, adFormat, auid, formatId, reportData, showData, blockReasons, reportReasons, timestamp);
            }
        } else if(listener != null) {
            listener.onAdIncident(wrapper, adFormat, auid, formatId, reportData, showData, blockReasons, reportReasons, timestamp);
        }
        displayFlag.set(false);
    }

    @Override
    public void onAdIncidentOnDisplay(Object wrapper, AdFormat adFormat, String auid, int formatId, String reportData, String showData, AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp) {
        cancelTimeout(wrapper);
        displayFlag.set(false);
        startTime = null;
        // On-display incidents reach both listeners, not just one.
        if (listener != null) {
            listener.onAdIncidentOnDisplay(wrapper, adFormat, auid, formatId, reportData, showData, blockReasons, reportReasons, timestamp);
        }
        if (displayListener != null) {
            displayListener.onAdIncidentOnDisplay(wrapper, adFormat, auid, formatId, reportData, showData, blockReasons, reportReasons, timestamp);
        }
    }

    @Override
    public void onAdNotVerified(Object wrapper, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int formatId, String auid, long timestamp) {
        cancelTimeout(wrapper);
        startTime = null;
        // Not-verified results always go to listener only and leave displayFlag as it is.
        if (listener != null) {
            listener.onAdNotVerified(wrapper, adFormat, reason, formatId, auid, timestamp);
        }
    }

    @Override
    public void onAdVerified(Object wrapper, AdFormat adFormat, int formatId, String auid, long timestamp) {
        cancelTimeout(wrapper);
        startTime = null;
        if (displayFlag.get()) {
            if (displayListener != null) {
                displayListener.onAdVerified(wrapper, adFormat, formatId, auid, timestamp);
            }
        } else if (listener != null) {
            listener.onAdVerified(wrapper, adFormat, formatId, auid, timestamp);
        }
        displayFlag.set(false);
    }

    /**
     * Cancels the wrapper's pending timeout so no TIMEOUT fires while the ad is on display.
     */
    public void setDisplayListener(Object wrapper, AdQualityListener displayListener) {
        this.displayListener = displayListener;
        displayFlag.set(true);
        cancelTimeout(wrapper);
    }

    public final void cancelTimeout(Object adObject) {
        if(adObject != null && pendingTimeouts.containsKey(adObject) && pendingTimeouts.get(adObject) != null) {
            ScheduledFuture<?> task = pendingTimeouts.get(adObject);
            // cancel(false) lets a task that has already started finish; a null or unknown object
            // does nothing.
            task.cancel(false);
            pendingTimeouts.remove(adObject);
        }
    }

    /**
     * After this, verdicts are dropped because both listeners are null; a later scheduleTimeout
     * still arms tasks.
     */
    public void destroy() {
        cancelAllTimeouts();
        if(listener != null) {
            listener = null;
        }
        if (displayListener != null) {
            displayListener = null;
        }
    }

    public final void cancelAllTimeouts() {
        for (Map.Entry<Object, ScheduledFuture<?>> entry : pendingTimeouts.entrySet()) {
            // Unlike cancelTimeout, this interrupts tasks that are already running.
            entry.getValue().cancel(true);
        }
        pendingTimeouts.clear();
    }
}
