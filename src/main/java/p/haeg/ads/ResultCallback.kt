package p.haeg.ads

/**
 * Delivers a single AdResult2.
 */
interface ResultCallback {
    fun onResult(result: AdResult2)
}
