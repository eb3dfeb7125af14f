/*
 * Bundles a request context with the callback and the enricher types to run.
 */
package p.haeg.ads

data class EnrichmentCallbackData(
    val params: RequestContext,
    val callback: DataEnricherCallback,
    val enricherKeys: List<DataEnricherType>
)
