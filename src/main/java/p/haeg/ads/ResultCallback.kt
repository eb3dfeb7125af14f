package p.haeg.ads

/**
 * Delivers a single InitResult.
 */
interface ResultCallback {
    fun onResult(result: InitResult?)
}
