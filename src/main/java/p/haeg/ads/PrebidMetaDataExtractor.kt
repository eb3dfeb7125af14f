/*
 * Pulls Prebid ad data out of mediation objects by reflection and classifies it.
 * PrebidMetaDataExtractor finds a response id in the ad object and passes it to handleBidResponse:
 * for MAX it reads a Bundle entry, otherwise it searches for a UUID map entry. PrebidAdapterBase
 * loads its reflection config from AdNetworkManager at construction. Its parseData sorts markup
 * into VAST, JSON or MRAID and sets the matching creative type.
 */
package p.haeg.ads

import android.os.Bundle
import com.appharbr.sdk.engine.AdSdk
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import java.lang.ref.WeakReference

class PrebidMetaDataExtractor(adNetworkParams: AdNetworkParams) : BaseMetaDataExtractor(adNetworkParams) {

    override fun setReference(
        adView: WeakReference<Any>
    ) {
        try {
            // Classification happens once: any type other than UNKNOWN means an earlier call
            // already set it, so later references are ignored.
            if (adDataType != AdDataType.UNKNOWN) return
            val result = when (val adObject = adView.get()) {
                null -> null
                else -> when (adNetworkParams.mediatorExtraData.adSdk) {
                    // MAX keeps the id in a Bundle; every other SDK goes through the UUID map
                    // search.
                    AdSdk.MAX -> getBundleString(adObject, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> getPrebidUuid(adObject, "PrebidInterstitialAdapterExtraId")
                }
            }
            // A collected ad object or an id that is not found skips handleBidResponse.
            result?.let { handleBidResponse(adView, it) }
        } catch (e: Exception) {
            // Only a message is logged, not the exception, and adDataType keeps whatever value it
            // had.
            Logger.error("Problem while extracting meta data from ${PrebidMetaDataExtractor::class.java.name}", true)
        }
    }
}

abstract class PrebidAdapterBase(
    val adNetworkParams: AdNetworkParams
) : AdReferenceHolder<Any> {

    internal var config: AdNetworkConfig2? = null
        private set
    /**
     * Set only by parseData. Each call fills at most one of mraidData, vastData and jsonData, but
     * values from earlier calls are not cleared.
     */
    var mraidData: String? = null
        private set
    var vastData: String? = null
        private set
    private var jsonData: JSONObject? = null

    var dataFormat = AdCreativeType.UNKNOWN
        private set
    var creativeId: String = ""
    var adDataType: AdDataType = AdDataType.UNKNOWN


    init {
        initConfig()
    }

    fun parseData(data: String?) {
        try {
            data?.let {
                // Only the prefix decides. For example, a VAST document with no XML declaration,
                // starting "<VAST", is filed as MRAID. Null data changes nothing.
                if (it.startsWith("<?xml")) {
                    adDataType = AdDataType.VAST
                    vastData = it
                    dataFormat = AdCreativeType.VIDEO
                } else if (it.startsWith("{")) {
                    adDataType = AdDataType.JSON
                    // If the text starts with "{" but is not valid JSON, adDataType is already
                    // JSON while jsonData and dataFormat stay unchanged; the catch only logs.
                    jsonData = JSONObject(it)
                    dataFormat = AdCreativeType.NORMAL
                } else {
                    adDataType = AdDataType.MRAID
                    mraidData = it
                    dataFormat = AdCreativeType.MRAID
                }
            }

        } catch (e: Exception) {
            Logger.logMessage("Can not define type of prebid!!!! [$e]", true)
        }
    }

    override fun getAdObject(): JSONObject? {
        return jsonData
    }

    open fun isJson() = adDataType == AdDataType.JSON
    open fun isVast() = adDataType == AdDataType.VAST

    private fun initConfig() {
        val config =
            AdNetworkManager.getInstance().getAdObject(
                adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData.adFormat
            )
        (config as PrebidConfig).let {
            this.config = it.getConfig()
        }
    }

    fun getUrlResponse(adView: WeakReference<Any>): String? {
        // Looks for a BaseNetworkTask inside the ad view at the depth from pDataConfig and returns
        // its response text. It returns null when the search yields nothing.
        return ReflectionUtils.findObject(
            AdObjectType.PREBID_STRING,
            BaseNetworkTask::class.java,
            adView.get(),
            config?.pDataConfig?.md
        )?.get()?.responseString
    }

    fun getBundleString(prebidData: Any, key: String): String? {
        // Searches for a Bundle at the UUID config depth and reads the given key from it.
        return ReflectionUtils.findObject(
            AdObjectType.PREBID_UUID_BUNDLE, Bundle::class.java, prebidData, config?.pUuidConfig?.md
        )?.getString(key)
    }

    fun getPrebidUuid(prebidData: Any, key: String): String? {
        val foundValue = ObjectSearch.findMatch(
            AdObjectType.PREBID_UUID_STRING,
            prebidData,
            key,
            config?.pUuidConfig?.md
        )
        // The match's parent map holds the UUID as the value of its first entry
        val map = foundValue?.parent as? Map<*, *>
        // A parent that is not a Map, or a first value that is not a String, gives null.
        return map?.toList()?.first()?.second as? String
    }
}
