/*
 * Searches reflectively for a player object of a requested class on the params' coroutine scope.
 * The result, or null when nothing is found, goes to a callback on the params' callback
 * dispatcher. Only the most recently launched job is kept, so cancelExtraction stops just that
 * one.
 */
package p.haeg.ads

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class PlayerExtractor(val params: PlayerParams): PlayerConfigHolder(params) {

    private var job: Job? = null

    fun cancelExtraction() {
        job?.cancel()
        job = null
    }

    fun <T : Any?> extractAsync(
        extract: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit,
    ) {
        Logger.info("PlayerExtractor for type[${extract.simpleName}] with params: \n\t ${params} " +
                "\nwith config:" + "\n\t ${playerConfig}" +
                " started...", true)
        // Assigning job here replaces any earlier reference, so cancelExtraction can only reach
        // the latest launch.
        job = params.coroutineScope.launch {
            ensureActive()
            val player = ReflectionUtils.findObject<T>(
                params.reflectionId,
                extract,
                fromObject,
                playerConfig.md
            )
            // Checks cancellation again after the search, so a job cancelled mid-search neither
            // logs nor calls back.
            ensureActive()
            logExtractResult(player, extract)
            withContext(params.callbackDispatcher) {
                callback(player)
            }
        }
    }

    private fun <T : Any?> logExtractResult(player: T?, extract: Class<T>) {
        player?.let {
            Logger.debug("PlayerExtractor result[" + player + "] hasCode[" + player.hashCode() + "]", true)
        } ?: Logger.error("Can not extract Player[" + extract.simpleName + "]", true)

    }
}
