/*
 * Helpers that pull identifying data out of AppLovin MAX ad objects, Bundles and ad JSON. The
 * waterfall helpers share one matching rule: they scan the ad's network responses in order and
 * stop at the first match. Most helpers catch exceptions, log them and return null or a default
 * instead of throwing.
 */
package p.haeg.ads

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.ads.MaxAdView
import java.util.Locale
import org.json.JSONObject

object AdNetworkUtils {

    /**
     * Returns null for anything that is not a MaxAdView, when the inner impl field holds null, or
     * when a reflective lookup throws.
     */
    fun getAdListener(adView: Any): Any? {
        var listenerPost: Any? = null
        try {
            if (adView is MaxAdView) {
                val adViewClass = adView.javaClass
                // First finds the field whose type is named MaxAdViewImpl, then reads that
                // object's adListener field.
                val field =
                    ActivityTracker.findFieldByTypeName(adViewClass, "MaxAdViewImpl")
                val adViewImpl =  ActivityTracker.getFieldValue(adView, field) as MaxAdViewImpl?
                if (adViewImpl != null) {
                    val listenerField = ActivityTracker.findField(adViewImpl.javaClass, "adListener")
                    listenerPost = ActivityTracker.getFieldValue(adViewImpl, listenerField)
                }
            }
        } catch (e: Exception) {
            Logger.logError("Problem while getting MaxAdView's adListener: $e", true)
        }
        return listenerPost
    }

    fun resolveAdapterName(ad: MaxAd): String {
        val waterfall = ad.waterfall
        waterfall.networkResponses.forEach {
            val mediations = it.mediatedNetwork
            // An entry matches if its name equals the ad's network name or it is already loaded,
            // whichever comes first; for responses [A loaded, B name-match], A's adapter is
            // returned.
            if (mediations.name == ad.networkName || it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                // Falls back to the AppLovin SDK name when the matched entry has no adapter class
                // name.
                return mediations.adapterClassName ?: AdSdk.APPLOVIN.getName()
            }
        }
        // Reached only when no entry matched; a null network name also yields the AppLovin name.
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    /**
     * Uses the same first-match rule as resolveAdapterName; returns null if nothing matches or
     * reading the waterfall throws.
     */
    fun getNetworkCredentials(ad: MaxAd): Bundle? {
        try {
            ad.waterfall.networkResponses.forEach {
                if (it.mediatedNetwork.name == ad.networkName || it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    return it.credentials
                }
            }
        } catch (e: Exception) {
            Logger.logError("Problem in[excludeAndSetAdNetworkBundleData] => $e", true)
        }
        return null
    }

    fun findPlacementKey(bundle: Bundle?, defaultKey: String): String {
        try {
            if (bundle != null) {
                for (key in bundle.keySet()) {
                    // The match is a case-insensitive substring, so "PlacementId" and
                    // "ad_placement" both qualify; the first such key in keySet order wins.
                    if (key.contains("placement", true)) {
                        return key
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError("Problem in[extractCorrectPlacementIDKey] => $e", true)
        }
        return defaultKey
    }

    /**
     * A non-empty zone_id wins; otherwise {"ad_size":"MREC","ad_type":"Video"} gives "mrec_video",
     * and JSON with neither key gives "_".
     */
    fun buildZoneKey(jsonAd: JSONObject): String {
        val id = jsonAd.optString("zone_id")
        return if (TextUtils.isEmpty(id)) {
            val displayType = jsonAd.optString("ad_size", "")
                .lowercase(Locale.getDefault())
            val bannerType = jsonAd.optString("ad_type", "")
                .lowercase(Locale.getDefault())
            "${displayType}_${bannerType}"
        } else {
            id
        }
    }

    fun isVersionSupported(currentVersion: String?): Boolean {
        return try {
            // Parts are compared one by one, so "11.0.5" and later pass; a null version counts
            // as supported.
            currentVersion?.let { AdUtils.compareVersions(it, "11.0.5") >= 0 } ?: true
        } catch (e: Exception) {
            // A malformed version string also counts as supported.
            Logger.logException(e)
            true
        }
    }
}
