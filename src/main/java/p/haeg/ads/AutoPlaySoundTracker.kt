/*
 * Reports auto-play sound for a muted video ad once it has both request params and player info.
 * attachPlayer starts muting; each player info change publishes the duration and, when the initial
 * state is UnMuted, starts observing and pushes the info into playerInfoFlow. setParams fills
 * paramsFlow, and the combined flow sends one AutoPlaySoundReportRequest when both values are
 * non-null. clear cancels the observing job, stops muting and drops the event subscriptions.
 */
package p.haeg.ads

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

internal class AutoPlaySoundTracker(
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val playerMuter: VideoMuter?
) : Clearable, AdTracker {

    /**
     * Subscriptions added by registerListeners; clear empties the list.
     */
    override val listeners: MutableList<EventSubscription<*>> = mutableListOf()

    /**
     * Holds the latest params until player info arrives, so either value may come first.
     */
    private val paramsFlow = MutableStateFlow<RequestContext?>(null)
    private val playerInfoFlow = MutableStateFlow<PlayerInfo?>(null)
    /**
     * The collecting job from startObserving, kept so clear can cancel it.
     */
    private var job: Job? = null

    // Sends the auto-play sound report once both the request params and the player info are available
    fun startObserving() {
        // combine pairs the latest value of each flow, whichever came first; a pair still missing
        // one of them is dropped.
        job = paramsFlow.combine(playerInfoFlow) { params, playerInfo ->
            if (params == null || playerInfo == null) {
                return@combine null
            }
            // Only URLs with a non-file scheme are copied into the params; local file paths and
            // scheme-less strings are left out.
            playerInfo.videoUrl?.let {
                if (isNonFileUrl(it)) {
                    params.setVideoUrl(it)
                }
            }
            // The report request runs on the IO dispatcher, off the collector's dispatcher.
            withContext(Dispatchers.IO) {
                requestWithCallback(AutoPlaySoundReportRequest(params))
                cancel()
            }
            playerInfo
        }.launchIn(coroutineScope)
    }

    fun asAutoPlayHandler(): Clearable? {
        // Returns this tracker only when auto-play is not disabled and a muter exists; otherwise
        // null.
        return if(SdkConfigHolder2.isAutoPlayDisabled){
            null
        }else if(playerMuter != null){
            this
        }else{
            null
        }
    }

    override fun registerListeners() {
        // Each handler is built with this tracker.
        listeners.add(EventSubscription(AdEvent.ON_AD_PLAYER_DATA_READY, PlayerDataReadyHandler(this)))
        listeners.add(EventSubscription(AdEvent.ON_PARAMS_READY, ParamsReadyHandler(this)))
    }

    fun attachPlayer(ad: Any) {
        playerMuter?.muteVideo(ad, object : PlayerInfoListener {
            override fun onPlayerInfoChanged(playerInfo: PlayerInfo) {
                // The duration is published on every change, before the playback state check.
                eventBus.publish(AdEvent.ON_PLAYER_DURATION_READY, playerInfo.duration)
                // check if video wasn't muted before
                val mutedBefore = playerInfo.initialPlaybackState == AudioState.UnMuted

                if (!mutedBefore) {
                    Logger.logDebug("Not sending, AutoPlaySound Report, cause initial playback state is[${playerInfo.initialPlaybackState}]", true)
                    return
                }

                startObserving()
                playerInfoFlow.value = playerInfo
            }
        })
    }

    override fun clear() {
       job?.cancel()
        job = null
        playerMuter?.stopMuting()
        listeners.clear()
    }

    fun isNonFileUrl(videoUrl: String): Boolean {
        // A scheme of "https" gives true and "file" gives false; a string with no scheme gives
        // false.
        Uri.parse(videoUrl)?.scheme?.let { scheme ->
            return scheme != "file"
        }
        return false
    }

    fun getEventBus(): EventBus {
        return eventBus
    }

    fun setParams(params: RequestContext) {
        paramsFlow.value = params
    }

}
