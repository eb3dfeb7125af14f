/*
 * Polls a supplier on a coroutine until it returns non-null or a time limit runs out, then hands
 * the result to a callback on the callback dispatcher. The first delay can be learned from earlier
 * runs: loadDuration reads saved DynamicPollerStats under a key built from sharedPrefKeyForStats,
 * and persistDuration adds each successful duration back after the callback. Between attempts,
 * nextDelay doubles the wait on every delayMultiplier-th retry. Instances are created only through
 * the companion's start, and cancel stops the running job.
 */
package p.haeg.ads

import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class PollerLauncher<T> private constructor(val params: PollerConfig) {
    companion object {
        fun <T> start(dynamicPollerParams: PollerConfig, content: () -> T?, callback: (T?) -> Unit): PollerLauncher<T> {
            return PollerLauncher<T>(dynamicPollerParams).start(content, callback)
        }
    }

    private var pollingJob: Job? = null
    /**
     * Wait before the next call of content. It is set from loadDuration's result, raised by
     * nextDelay, and read by pollLoop.
     */
    private var currentDelay: Long = 0L
    /**
     * Counts retries across the whole poll, so nextDelay can double on every delayMultiplier-th
     * one.
     */
    private var attemptCount = 0
    private var storageKey: String? = null
    /**
     * Stats loaded or created by loadDuration. It stays null without a storage key, which makes
     * persistDuration do nothing.
     */
    private var durations: DynamicPollerStats? = null

    init {
        currentDelay = params.initialDelayMS
        // Without sharedPrefKeyForStats, no durations are loaded or saved, and polling always starts at
        // initialDelayMs.
        params.sharedPrefKeyForStats?.let { storageKey = "dynamic_poller_durations_$it" }
    }

    fun start(content: () -> T?, callback: (T?) -> Unit): PollerLauncher<T> {
        pollingJob = params.coroutineScope.launch(params.pollerDispatcher) {
            val recommendedDuration = loadDuration()
            // Capped 100 ms below maxDurationMS so the first wait ends before the timeout; for
            // example, a learned 5000 with a maximum of 3000 becomes 2900.
            currentDelay = recommendedDuration.coerceAtMost(params.maxDurationMS - 100L)
            Logger.ignoreFlaggedWarning("Polling started: ${params.description.orEmpty()} Thread[${Thread.currentThread().name}], InitialDelay[${currentDelay}ms] MaxDuration[${params.maxDurationMS}ms]", true)
            val result = pollUntilResult(content)
            val (resultValue, pollingDuration) = result
            withContext(params.callbackDispatcher) {
                logResult(resultValue, pollingDuration)
                callback(resultValue)
            }
            // Runs after the callback returns, so the stored stats change only once the callback
            // has finished.
            persistDuration(pollingDuration)
        }
        return this
    }

    private fun logResult(result: T?, pollingDuration: Long) {
        if (result != null) {
            Logger.ignoreFlagged(
                "Polling result: ${params.description.orEmpty()} [$result] Duration[$pollingDuration] " +
                        "CallbackThread[${Thread.currentThread().name}]", true
            )
        }
        else {
            Logger.ignoreFlaggedSevere(
                "Polling Failed: ${params.description.orEmpty()} Duration[$pollingDuration] " +
                        "CallbackThread[${Thread.currentThread().name}]", true
            )
        }
    }

    private fun persistDuration(pollingDuration: Long) {
        // A duration of -1 marks a timeout or cancellation and is not recorded.
        if (pollingDuration >= 0) {
            storageKey?.takeIf { it.isNotBlank() }?.let { key ->
                durations?.let {
                    it.addDuration(pollingDuration)
                    val json = Gson().toJson(it)
                    LocalStorage.peekInstance().putString(key, json)
                }
            }
        }
    }

    private fun loadDuration(): Long {
        // Returns the learned delay when stats exist. Otherwise it returns currentDelay, which
        // still holds initialDelayMS at this point.
        return storageKey?.takeIf { it.isNotBlank() }?.let {
            LocalStorage.peekInstance().getString(it, null)?.let { json ->
                durations = Gson().fromJson(json, DynamicPollerStats::class.java)
            }
            // With no saved stats, an empty DynamicPollerStats is created and initialDelayMS is used.
            durations?.getPollingDuration(currentDelay) ?: DynamicPollerStats().also {
                // Kept so that persistDuration has stats to add to after the first run.
                durations = it
            }.let {
                currentDelay
            }
        } ?: currentDelay
    }

    private suspend fun pollUntilResult(content: () -> T?): Pair<T?, Long> {
        val startTime = System.currentTimeMillis()
        val value = pollLoop(content)
        val duration = System.currentTimeMillis() - startTime
        // A null value, from a timeout or a null-returning exit, is reported with a duration of
        // -1.
        return value to (if (value == null) -1 else duration)
    }

    private suspend fun pollLoop(content: () -> T?): T? {
        // On timeout withTimeoutOrNull returns null instead of throwing, so the callback still
        // runs, with null.
        return withTimeoutOrNull(params.maxDurationMS) {
            if (!isActive) return@withTimeoutOrNull null
            // Even the first attempt waits currentDelay, so content is called at once only when
            // the delay is 0.
            delay(currentDelay)
            var value = content()
            while (value == null) {
                // Example with delayMultiplier 2 and a delay of 100: retries 1, 2, 3 and 4 wait
                // 100, 200, 200 and 400 ms.
                currentDelay = nextDelay(currentDelay, params.delayMultiplier)
                if (!isActive) return@withTimeoutOrNull null
                delay(currentDelay)
                value = content()
            }
            value
        }
    }

    private fun nextDelay(currentDelay: Long, delayMultiplier: Int): Long {
        // A zero delay becomes the attempt count rather than staying 0 when doubled; for example,
        // count 2 gives 2 ms. delayMultiplier must be nonzero, since it is used as a divisor.
        attemptCount++
        return if (attemptCount % delayMultiplier == 0) (if (currentDelay == 0L) attemptCount.toLong() else currentDelay * 2) else currentDelay
    }

    fun cancel() {
        // Cancels the polling job, if any. Calling it again does nothing because the field is
        // cleared.
        pollingJob?.cancel()
        pollingJob = null
    }
}
