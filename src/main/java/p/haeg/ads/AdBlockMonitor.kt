package p.haeg.ads

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.combine

/**
 * Calls blockFunction with the latest player data each time a player-data or block-reason event
 * arrives while the latest block reasons are non-empty.
 */
class AdBlockMonitor(
    val eventBus: EventBus,
    val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {

    private val subscriptions = mutableListOf<EventSubscription<*>>()
    private var job: Job? = null

    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    /**
     * Subscriptions are made before the flows are observed; events arriving in between only update
     * state flows, which keep the latest value.
     */
    init {
        registerListeners()
        observeFlows()
    }

    private fun observeFlows() {
        // combine pairs the latest value of each flow, whichever event came first; the initial
        // nulls call nothing because the reasons are null.
        job = playerDataFlow.combine(blockReasonsFlow) { playerData, blockReasons ->
            if (!blockReasons.isNullOrEmpty()) {
                blockFunction.invoke(playerData)
            }
            blockReasons
        }.launchIn(playerParams.coroutineScope)
    }

    /**
     * Cancels collection and removes every subscription; after this the monitor never calls
     * blockFunction again.
     */
    fun stop() {
        job?.cancel()
        job = null
        eventBus.unsubscribe(subscriptions)
        subscriptions.clear()
    }

    private fun registerListeners() {
        subscriptions.add(EventSubscription(AdEvent.ON_AD_PLAYER_DATA_READY, ::setPlayerData))
        subscriptions.add(EventSubscription(AdEvent.ON_AD_BLOCKED, ::setBlockReasons))
        eventBus.subscribeAll(subscriptions)
    }

    private fun setPlayerData(playerData: Any?) {
        playerDataFlow.value = playerData
    }

    private fun setBlockReasons(blockReasons: Array<AdBlockReason>?) {
        blockReasonsFlow.value = blockReasons
    }
}
