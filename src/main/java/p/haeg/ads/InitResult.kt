package p.haeg.ads

/**
 * Outcome of one config sync cycle, handed to the ResultCallback: the first cycle's success, a
 * later cycle's success, or a failure that stops the SDK.
 */
enum class InitResult {
    /**
     * Only the first successful cycle; later ones report SUCCESS_PERIODIC.
     */
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP
}
