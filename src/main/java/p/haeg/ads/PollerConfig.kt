/*
 * Carries the timing and threading settings for one poller, plus an optional stats preference key
 * and description.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PollerConfig(
    val initialDelayMS: Long,
    val maxDurationMS: Long,
    val delayMultiplier: Int,
    val coroutineScope: CoroutineScope,
    val pollerDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val sharedPrefKeyForStats: String?,
    val description: String?,
) {
    /**
     * Serves callers with no dispatcher preference. Polling and callbacks then both run on
     * Dispatchers.Default.
     */
    constructor(
        initialDelayMS: Long,
        maxDurationMS: Long,
        delayMultiplier: Int,
        coroutineScope: CoroutineScope,
        sharedPrefKeyForStats: String?,
        description: String?,
    ) : this(
        initialDelayMS,
        maxDurationMS,
        delayMultiplier,
        coroutineScope,
        Dispatchers.Default,
        Dispatchers.Default,
        sharedPrefKeyForStats,
        description
    )
}
