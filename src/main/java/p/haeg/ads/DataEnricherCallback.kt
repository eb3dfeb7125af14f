package p.haeg.ads

/**
 * Callback interface for receiving enriched request parameters.
 */
interface DataEnricherCallback {

    /**
     * Called with the enriched [enrichedParams].
     */
    fun onParamsEnriched(enrichedParams: RequestContext?)
}
