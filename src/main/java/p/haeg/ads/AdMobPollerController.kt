/*
 * Finds the AdActivity that displays an AdMob ad, then polls inside it for the player's
 * TextureView.SurfaceTextureListener. startPolling either takes the given activity at once or
 * polls ActivityTracker until an AdActivity shows up. onActivityReady binds the activity to
 * metaDataBridge, publishes ON_AD_ACTIVITY_DISPLAYED and only then starts the player poll, since
 * that search runs inside the found activity. Both pollers share the constructor's scope, run on
 * Dispatchers.Default and deliver results on Dispatchers.Main. A found listener is published as
 * ON_AD_PLAYER_DATA_READY.
 */
package p.haeg.ads

import android.app.Activity
import android.view.TextureView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AdMobPollerController(
    var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails,
    var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails?,
    private val exoplayerMD: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val metaDataBridge: AdNetworkHandler
) {

    private fun pollExoplayer(
        activity: Activity, exoplayerPollerPrefKey: String
    ) {
        // The player poll starts only when both the exoplayer poller config and its lookup
        // metadata are set and ConfigEnabledChecker reports enabled; otherwise no player event is
        // ever published.
        if (exoplayerDynamicPoller != null && exoplayerMD != null && ConfigEnabledChecker.isEnabled()) {
            // Components are taken by position: the first feeds initialDelayMS, the second
            // maxDurationMS and the third delayMultiplier, whatever the local names say.
            val (pollEveryMs, timeoutMs, stopOnFirst) = exoplayerDynamicPoller!!
            PollerLauncher.Companion.start(
                PollerConfig(
                    initialDelayMS = pollEveryMs,
                    maxDurationMS = timeoutMs,
                    delayMultiplier = stopOnFirst,
                    coroutineScope = coroutineScope,
                    pollerDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = exoplayerPollerPrefKey,
                    description = "Admob_GAM Exoplayer"
                ),
                { findSurfaceListener(activity) },
                {
                    // A null poll result, when nothing was found before the poller stopped, is
                    // logged as an error instead of published.
                    it?.let {
                        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                    } ?: Logger.error(
                        "Can not extract exoplayer from AdMob Ad", true
                    )
                }
            )
        }
    }

    /**
     * With an AdActivity already at hand the poll for it is skipped; otherwise the current activity
     * is polled until it is an AdActivity or the poller stops.
     */
    fun startPolling(
        activity: Activity?, activityPollerPrefKey: String, exoplayerPollerPrefKey: String,
    ) {
        // A null activity, or one that is not an AdActivity, falls through to polling.
        activity?.takeIf { it is AdActivity }?.run {
            onActivityReady(this, exoplayerPollerPrefKey)
        } ?: pollAdMobActivity(activityPollerPrefKey, exoplayerPollerPrefKey)
    }

    private fun pollAdMobActivity(
        activityPollerPrefKey: String, exoplayerPollerPrefKey: String,
    ) {
        // activityDynamicPoller is a var read afresh on every call, so a reassignment affects only
        // polls started afterwards.
        val (pollEveryMs, timeoutMs, stopOnFirst) = activityDynamicPoller
        PollerLauncher.Companion.start(
            PollerConfig(
                initialDelayMS = pollEveryMs,
                maxDurationMS = timeoutMs,
                delayMultiplier = stopOnFirst,
                coroutineScope = coroutineScope,
                pollerDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = activityPollerPrefKey,
                description = "Admob_GAM Activity"
            ),
            { ActivityTracker.getCurrentActivity()?.takeIf { it is AdActivity } },
            { admobActivity: Activity? ->
                admobActivity?.run {
                    onActivityReady(this, exoplayerPollerPrefKey)
                } ?: Logger.error(
                    "Can not extract Ad Activity for AdMob Ad", true
                )
            }
        )
    }

    /**
     * Both callers hand in only an AdActivity; bindActivity still checks the type itself.
     */
    private fun onActivityReady(activity: Activity, exoplayerPollerPrefKey: String) {
        if (activity is AdActivity) {
            metaDataBridge.bindActivity(activity)
        }
        // Listeners receive the activity before the player poll begins, so they can act on it
        // before any ON_AD_PLAYER_DATA_READY arrives.
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        pollExoplayer(activity, exoplayerPollerPrefKey)
    }


    /**
     * Returns null when exoplayerMD is missing or the reflective search throws; the exception is
     * logged and not rethrown, so the poller just sees no result.
     */
    private fun findSurfaceListener(activity: Activity): Any? {
        try {
            exoplayerMD?.let {
                return ReflectionUtils.findObject(
                    TextureView.SurfaceTextureListener::class.java,
                    activity,
                    it.md
                )
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return null
    }

}
