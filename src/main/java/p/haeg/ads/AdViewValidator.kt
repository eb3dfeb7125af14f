package p.haeg.ads

import android.view.View

/**
 * Checks that what the host hands in as an ad view is one.
 */
object AdViewValidator {

    /**
     * False, with a warning, for null or anything that is not a View.
     */
    fun isValid(view: Any?): Boolean {
        if (view is View) return true
        // The class name is logged, or null for a null view.
        Logger.logWarning("Expected an ad View, got: ${view?.javaClass?.name}")
        return false
    }
}
