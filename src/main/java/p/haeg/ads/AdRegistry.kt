package p.haeg.ads

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * The controllers of the ads the host hands in for monitoring, by format and ad. The ads are held
 * weakly. Where a String stands for the ad, it is matched against the controllers' ad unit ids.
 */
class AdRegistry<T : AdController> {

    private class Entry<T : AdController>(val adFormat: AdFormat, ad: Any, val controller: T) {
        /**
         * Only the ad is held weakly; the controller is held strongly until removed.
         */
        val adRef = WeakReference(ad)

        fun matches(format: AdFormat, ad: Any): Boolean =
            adFormat == format && (adRef.get() === ad || (ad is String && ad == controller.adUnitId))
    }

    private val entries = mutableListOf<Entry<T>>()

    /**
     * A controller registered earlier for the same ad and format is removed first.
     */
    @Synchronized
    fun add(adFormat: AdFormat, ad: Any, controller: T) {
        // When ad is a String, every entry with that ad unit id is replaced.
        remove(adFormat, ad)
        entries.add(Entry(adFormat, ad, controller))
    }

    /**
     * Destroys and clears the controllers of the ad; an ad not registered changes nothing.
     */
    @Synchronized
    fun remove(adFormat: AdFormat, ad: Any) {
        // The matches are taken out of the list before their controllers are released.
        val removed = entries.filter { it.matches(adFormat, ad) }
        entries.removeAll(removed)
        removed.forEach { release(it.controller) }
    }

    fun removeBanners(views: List<ViewGroup>) {
        // Each view is removed under its own lock, one at a time.
        views.forEach { remove(AdFormat.BANNER, it) }
    }

    /**
     * UNKNOWN for an interstitial not registered here.
     */
    fun getResult(ad: Any): AdResult = findResult(ad, AdFormat.INTERSTITIAL)

    /**
     * A rewarded interstitial is a rewarded ad: both formats are looked at.
     */
    fun getRewardedResult(ad: Any): AdResult = findResult(ad, AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL)

    /**
     * Drops the entries whose ad the app no longer holds, clearing their controllers; the live
     * ones stay.
     */
    @Synchronized
    fun clearAll() {
        // Unlike remove and clear, these controllers are only cleared, not destroyed.
        val released = entries.filter { it.adRef.get() == null }
        entries.removeAll(released)
        released.forEach { it.controller.clearAd() }
    }

    /**
     * Destroys and clears every controller.
     */
    @Synchronized
    fun clear() {
        val all = entries.toList()
        entries.clear()
        all.forEach { release(it.controller) }
    }

    /**
     * When several entries match, the one added earliest wins.
     */
    @Synchronized
    private fun findResult(ad: Any, vararg adFormats: AdFormat): AdResult =
        entries.firstOrNull { entry -> adFormats.any { entry.matches(it, ad) } }?.controller?.adResultBackup
            ?: AdResult(AdStateResult.UNKNOWN)

    private fun release(controller: T) {
        controller.destroy()
        controller.clearAd()
    }
}
