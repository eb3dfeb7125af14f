package p.haeg.ads

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs enrichment requests off the caller's thread. Each supplier's value is written into the
 * request's own context, which then goes to the callback; a supplier that fails or gives null
 * leaves its part as it was.
 */
internal class EnricherExecutor(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * Runs no supplier: the context goes back to the callback as it is.
     */
    fun enrich(params: RequestContext, callback: DataEnricherCallback) {
        // The empty supplier list means the context reaches the callback unchanged, but still on
        // the dispatcher rather than the caller's thread.
        execute(EnrichmentCallbackData(params, callback, emptyList()), emptyList())
    }

    /**
     * Suppliers run one after another, not in parallel. One that throws is logged and the
     * remaining suppliers still run.
     */
    fun execute(data: EnrichmentCallbackData, enrichers: List<DataEnricherParams>) {
        ScopeHolder.scope.launch(coroutineDispatcher) {
            val values = ConcurrentHashMap<DataEnricherType, Any>()
            enrichers.forEach { enricher ->
                try {
                    enricher.function()?.let { values[enricher.type] = it }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
            // Reached even when every supplier failed or gave null, so the callback is still
            // called.
            AdDataEnricher.enrichParams(data.params, data.enricherKeys, values)
            data.callback.onParamsEnriched(data.params)
        }
    }
}
