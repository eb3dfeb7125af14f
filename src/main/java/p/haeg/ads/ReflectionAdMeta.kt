/*
 * Reads the Prebid cache id from the loaded ad object once, at construction, and later passes it
 * with the ad view to bindPrebidTargeting. Both steps log failures and do not throw.
 */
package p.haeg.ads

import android.util.ArrayMap
import java.lang.ref.WeakReference

class ReflectionAdMeta(
    adNetworkParams: AdNetworkParams,
    private val adUUIDReflectionId: AdObjectType
) : PrebidBidHandler(adNetworkParams) {
    private var cacheId: String? = null

    init {
        try {
            extractCacheId()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun setReference(adView: WeakReference<Any>) {
        try {
            // A missing cache id is passed as an empty string.
            bindPrebidTargeting(adView, cacheId ?: "")
        } catch (e: Exception) {
            Logger.logError(
                "Problem while extracting meta data from ${ReflectionAdMeta::class.java.name}",
                true
            )
        }
    }

    fun extractCacheId() {
        val cacheIdElement = adNetworkParams.loadedAd?.let {
            // With no loaded ad there is no search, and cacheId ends up null.
            ObjectSearch.findMatch(adUUIDReflectionId, it, "hb_cache_id", config?.adUuidConfig?.md)
        }

        // The match counts only if its parent is an ArrayMap holding a String under "hb_cache_id".
        // Otherwise cacheId is set to null.
        cacheId = (cacheIdElement?.parent as? ArrayMap<*, *>)?.get("hb_cache_id") as? String
    }
}
