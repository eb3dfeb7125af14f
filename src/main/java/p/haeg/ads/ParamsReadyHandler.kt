package p.haeg.ads

/**
 * ON_PARAMS_READY: the ad's request context, paired later with the player info in one report.
 */
internal class ParamsReadyHandler(private val tracker: AutoPlaySoundTracker) : (RequestContext?) -> Unit {
    override fun invoke(params: RequestContext?) {
        // A null context is dropped, so the tracker never gets null params.
        params?.let { tracker.setParams(it) }
    }
}
