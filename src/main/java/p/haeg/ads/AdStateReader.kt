package p.haeg.ads

import java.lang.reflect.Field

object AdStateReader {
    /**
     * Checks whether the given interstitial ad is in the READY_TO_DISPLAY_PREBID state.
     *
     * This function reads the `interstitialAdUnitState` field of the provided ad object reflectively and
     * compares its string value with "READY_TO_DISPLAY_PREBID".
     *
     * @param ad The interstitial ad object.
     * @return `true` if the state is READY_TO_DISPLAY_PREBID, `false` otherwise or when the field is missing.
     */
    fun isReadyToDisplay(ad: Any): Boolean {
        // The field is looked up on the runtime class of the ad, so a subclass that inherits it is
        // still matched if findField searches superclasses.
        val field: Field? =
            ActivityTracker.findField(ad.javaClass, "interstitialAdUnitState")
        field?.let {
            it.isAccessible = true
            val interstitialAdUnitState: Any? = it.get(ad)
            // A null state gives null, and null.equals(...) is false, so a cleared field reads as
            // not ready rather than throwing.
            return interstitialAdUnitState?.toString()
                .equals("READY_TO_DISPLAY_PREBID")
        }
        return false
    }

    /**
     * Retrieves the `gamAdUnitId` from an interstitial ad instance.
     *
     * This function reflectively accesses the `gamAdUnitId` field of the provided ad object
     * and returns its value as a [String].
     *
     * @param ad The ad instance from which to retrieve the `gamAdUnitId`.
     * @return The `gamAdUnitId` of the ad as a [String], or null if the field value is not of type [String].
     */
    fun getGamAdUnitId(ad: Any): String? {
        // Unlike isReadyToDisplay, the result is not null-checked here, so this relies on
        // findField returning a field for this name.
        val field = ActivityTracker.findField(ad.javaClass, "gamAdUnitId")
        field.isAccessible = true
        // A non-String value, including null, is returned as null instead of throwing a cast
        // error.
        return field[ad] as? String
    }
}
