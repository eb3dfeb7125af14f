/*
 * Pairs an enrichment type with a deferred function whose result may be null.
 */
package p.haeg.ads

internal data class DataEnricherParams(
    val type: DataEnricherType,
    val function: () -> Any?
)
