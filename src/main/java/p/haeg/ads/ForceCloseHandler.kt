/*
 * Closes a Prebid interstitial dialog on request. At construction it subscribes to
 * AFTER_AD_FORCE_CLOSED, and on each event it reflectively calls AdBaseDialog's non-public
 * handleCloseClick on the main thread through the params' scope. unregisterListener removes that
 * same subscription.
 */
package p.haeg.ads

import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

class ForceCloseHandler(val adNetworkParams: AdNetworkParams) {

    init {
        adNetworkParams.eventBus.subscribe(
            AdEvent.AFTER_AD_FORCE_CLOSED,
            ::beforeAdForceClosed
        )
    }

    private fun beforeAdForceClosed(dialog: Dialog?) {
        dialog?.let {
            try {
                // getDeclaredMethod throws if AdBaseDialog has no such method; the catch logs it
                // and the dialog stays open.
                val closeDialogMethod = AdBaseDialog::class.java
                    .getDeclaredMethod("handleCloseClick")
                closeDialogMethod.isAccessible = true
                adNetworkParams.scope.launch(Dispatchers.Main) {
                    closeDialogMethod.invoke(dialog)
                }
            } catch (e: Exception) {
                Logger.error("Can not invoke close event properly!", true)
                Logger.exception(e)
            }
        }
    }

    fun unregisterListener() {
        // Kotlin bound references to the same function on the same receiver compare equal, so this
        // matches the reference passed in init.
        adNetworkParams.eventBus.unsubscribe(
            AdEvent.AFTER_AD_FORCE_CLOSED,
            ::beforeAdForceClosed
        )
    }

}
