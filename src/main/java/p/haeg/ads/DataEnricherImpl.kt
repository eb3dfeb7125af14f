/*
 * Implements DataEnricher by passing each enrich request and its callback unchanged to one
 * EnricherExecutor that this instance owns.
 */
package p.haeg.ads

internal class DataEnricherImpl : DataEnricher {

    private val enricher = EnricherExecutor()

    override fun enrich(params: RequestContext, dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }

}
