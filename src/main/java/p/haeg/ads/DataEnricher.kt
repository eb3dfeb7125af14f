/*
 * Contract for enriching a RequestContext, with results delivered through a DataEnricherCallback.
 */
package p.haeg.ads

interface DataEnricher {
    fun enrich(params: RequestContext, dataEnricherCallback: DataEnricherCallback)
}
