/*
 * Closes a full-screen ad that stays on screen past a configured number of seconds. start decides
 * from the global flag and the force-close config whether the controller is active, and sets
 * durationLimit. registerListeners subscribes to display, close and block events. Each display
 * event stores a weak reference to the dialog or activity and reschedules a single delayed
 * checkForceClose, while close or block events deactivate the controller and cancel the check. The
 * check hides a held dialog before considering any activity, and finishes only an activity whose
 * class name is listed, optionally first going through a BEFORE_AD_FORCE_CLOSED dispatch.
 */
package p.haeg.ads;

import android.app.Activity;
import android.app.Dialog;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class ForceCloseController implements Clearable, AdTracker {

    public EventBus listener;
    /**
     * Gates every handler and check. It is false until start succeeds, and stopChecks sets it
     * false again.
     */
    public boolean isActive;
    public WeakReference<Dialog> dialogRef;
    public WeakReference<Activity> activityRef;
    /**
     * Holds at most one pending check, which is replaced on each display event.
     */
    public ScheduledFuture<?> scheduledCheck;
    /**
     * When true, the close action is passed as a callback with BEFORE_AD_FORCE_CLOSED instead of
     * running directly.
     */
    public final boolean useBeforeCloseEvent;
    //---------------------------------------------------<configuration><----------------------------------------------------//
    public List<String> forceCloseClassNames = new ArrayList<>();
    /**
     * Given in seconds; it is both the check delay and the value published when an ad is closed.
     */
    public long durationLimit = 0;
    //---------------------------------------------------</configuration></----------------------------------------------------//
    public List<EventSubscription<?>> listeners;
    public final AdSdk sdk;
    public final AdFormat adFormat;

    public ForceCloseController(EventBus listener, AdSdk sdk, AdFormat adFormat, boolean useBeforeCloseEvent, List<String> forceCloseClassNames) {
        this.listener = listener;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.useBeforeCloseEvent = useBeforeCloseEvent;
        // A null argument keeps the empty default list.
        if (forceCloseClassNames != null) {
            this.forceCloseClassNames = forceCloseClassNames;
        }
    }

    @Override
    public void registerListeners() {
        // The list is rebuilt on each call; getListeners returns null until this has run.
        listeners = new ArrayList<>();
        listeners.add(new EventSubscription<>(AdEvent.ON_AD_ACTIVITY_DISPLAYED, this::onActivityDisplayed));
        listeners.add(new EventSubscription<>(AdEvent.ON_AD_DIALOG_DISPLAYED, this::onDialogDisplayed));
        listeners.add(new EventSubscription<>(AdEvent.ON_AD_CLOSED, this::onAdClosed));
        listeners.add(new EventSubscription<>(AdEvent.ON_AD_BLOCKED, this::onAdBlocked));
    }

    @Override
    public List<EventSubscription<?>> getListeners() {
        return listeners;
    }

    public final void cancelScheduledCheck() {
        if (scheduledCheck == null) {
            return;
        }

        // cancel(false) lets a check that is already running finish and stops only pending runs.
        scheduledCheck.cancel(false);
        scheduledCheck = null;
    }

    public final void checkForceClose() {
        if (!isActive) {
            return;
        }

        // Any live dialog reference ends the check here, so the activity path is not tried even
        // when that dialog is no longer showing.
        if (dialogRef != null && dialogRef.get() != null) {
            if (dialogRef.get().isShowing()) {
                if (useBeforeCloseEvent) {
                    listener.dispatch(AdEvent.BEFORE_AD_FORCE_CLOSED, dialogRef.get(), this::forceCloseDialog);
                } else {
                    forceCloseDialog();
                }
            }
            return;
        }

        // With no known class names no activity can match, so nothing is closed.
        if (forceCloseClassNames == null || forceCloseClassNames.isEmpty()) {
            return;
        }

        if (activityRef != null && activityRef.get() != null) {
            String activityClassName = activityRef.get().getClass().getName();
            // An activity of an unlisted class is dropped, and the current foreground activity is
            // tried instead.
            if (!forceCloseClassNames.contains(activityClassName)) {
                activityRef.clear();
                logUnknownActivity(activityClassName);
            }
        }

        // This fallback is accepted only when the class is listed. For example, with a stored
        // unlisted "a.Main" and a current listed "a.AdScreen", the first is cleared and logged and
        // the second is stored and closed.
        if (activityRef == null || activityRef.get() == null) {
            Activity ad = ActivityTracker.getCurrentActivity();
            if (ad == null) {
                Logger.error("Can not get Ad Activity from force close feature, so can not force close Ad Activity!!!!", true);
                return;
            }

            String activityClassName = ad.getClass().getName();

            if (forceCloseClassNames.contains(activityClassName)) {
                activityRef = new WeakReference<>(ad);
            } else {
                logUnknownActivity(activityClassName);
                return;
            }
        }

        if (useBeforeCloseEvent) {
            listener.dispatch(AdEvent.BEFORE_AD_FORCE_CLOSED, activityRef.get(), this::forceCloseActivity);
        } else {
            forceCloseActivity();
        }
    }

    public final Unit onActivityDisplayed(Activity activity) {
        if (!isActive) {
            // Ignored while inactive. A null activity keeps the earlier reference but still
            // restarts the timer.
            return null;
        }

        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }

        scheduleCheck();
        return Unit.INSTANCE;
    }

    public final Unit onDialogDisplayed(Dialog dialog) {
        if (!isActive) {
            // Same rules as for activities: inactive means ignored, and a null dialog still
            // restarts the timer.
            return null;
        }

        if (dialog != null) {
            dialogRef = new WeakReference<>(dialog);
        }

        scheduleCheck();
        return Unit.INSTANCE;
    }

    public final Unit onAdClosed(Object ad) {
        // Closing or blocking the ad deactivates the controller, so later display events schedule
        // nothing.
        stopChecks();
        return Unit.INSTANCE;
    }

    public final Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        stopChecks();
        return Unit.INSTANCE;
    }

    public final void logUnknownActivity(String activityClassName) {
        Logger.error("Extracted[" + activityClassName + "] activity class names is different than known class names, so can not force close Ad Activity!!!!", true);
    }

    public final Unit forceCloseActivity() {
        // The exceeded-duration event is published only when finishActivity reports success and a
        // listener is still attached.
        boolean hasClosed = CommonUtils.finishActivity(activityRef);
        Logger.info("Ad was forced closed by AdWarden: " + hasClosed, true);

        if (hasClosed && listener != null) {
            listener.publish(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, durationLimit);
        }

        return Unit.INSTANCE;
    }

    public final Unit forceCloseDialog() {
        CommonUtils.runOnBackground(() -> {
            // dialogRef is read again inside the task, and nothing is done if the dialog is
            // already gone.
            Dialog dialog = dialogRef != null ? dialogRef.get() : null;
            if (dialog == null) {
                return;
            }
            // hide() keeps the dialog object. AFTER_AD_FORCE_CLOSED is published only on this
            // dialog path, not after finishing an activity.
            dialog.hide();
            Logger.info("Ad was forced closed (Dialog) by AdWarden", true);
            if (listener != null) {
                listener.publish(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, durationLimit);
                listener.publish(AdEvent.AFTER_AD_FORCE_CLOSED, dialog);
            }
        });
        return Unit.INSTANCE;
    }

    public final void scheduleCheck() {
        if (!isActive) {
            return;
        }
        // Cancelling first keeps one pending check, and each new display restarts the full
        // duration.
        cancelScheduledCheck();
        scheduleCheckTask();
    }

    public final void scheduleCheckTask() {
        // start sets durationLimit before isActive becomes true, so scheduled delays use the
        // configured value.
        scheduledCheck = TaskExecutor.getInstance().schedule(new SafeTask(
                        this::checkForceClose
                ),
                durationLimit, TimeUnit.SECONDS);
    }

    public final void stopChecks() {
        this.isActive = false;
        cancelScheduledCheck();
    }

    // Returns this controller only when force close is enabled for this ad format and SDK.
    public Clearable start() {
        // Reset first so that any rejected start leaves the controller inactive.
        isActive = false;
        if (!AdNetworkManager.getInstance().getInterstitialTimeLimitFlag()) {
            return null;
        }
        ForceCloseConfigHolder config = ForceCloseConfigHolder.INSTANCE;
        // Rejected when disabled, when there is no config, when the duration is under 1 second,
        // when the ad format is not listed, or when the SDK list is non-empty and lacks this SDK.
        if (config.isDisabled() ||
                config.getForceCloseConfig() == null ||
                (config.getForceCloseConfig().getDuration() < 1 || !CommonUtils.contains(config.getForceCloseConfig().getAdFormats(), adFormat)) ||
                (config.getForceCloseConfig().getAdSdks().length > 0 && !CommonUtils.containsOrEmpty(config.getForceCloseConfig().getAdSdks(), sdk))) {
            return null;
        }

        // Takes the larger of the two durations. For example, a config duration of 10 and a cache
        // duration of 30 give 30.
        this.durationLimit = Math.max(config.getForceCloseConfig().getDuration(), AdNetworkManager.getInstance().getCacheDuration());
        isActive = true;

        return this;
    }

    @Override
    public void clear() {
        // Checks stop first so no pending task runs after the references and listener are cleared.
        // With listener null, later close calls publish nothing.
        stopChecks();
        if (activityRef != null) {
            activityRef.clear();
        }

        if (listeners != null) {
            listeners.clear();
        }

        listeners = null;
        listener = null;
    }
}
