package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Base of the enrichers: each names the parts it fills in with a supplier for each.
 */
abstract class DataEnricherBase(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) {

    private val executor = EnricherExecutor(coroutineDispatcher)

    /**
     * Runs the suppliers in the background, writes their values into params and then calls back.
     */
    protected fun enrichWith(
        params: RequestContext,
        callback: DataEnricherCallback,
        vararg enrichers: Pair<DataEnricherType, () -> Any?>
    ) {
        // Each pair becomes one DataEnricherParams, keeping its type and supplier together.
        val enricherParams = enrichers.map { DataEnricherParams(it.first, it.second) }
        // The callback data gets the types in the same order as the suppliers.
        executor.execute(EnrichmentCallbackData(params, callback, enricherParams.map { it.type }), enricherParams)
    }
}
