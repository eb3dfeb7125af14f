/*
 * Decides whether a loaded ad came from a Prebid bid and, if so, returns the factory for its
 * format. The constructor loads the Prebid config for the ad's SDK and format.
 * createMetaDataHandler then extracts a UUID from the ad, using a native cache id or a regex match
 * on a string ad object. It compares that UUID with the hb_cache_id and hb_uuid values in the bid
 * data and, on a match, builds a banner, interstitial, rewarded or native factory. The config
 * loaded at construction supplies the regex list and search metadata for every lookup.
 */
package p.haeg.ads

import android.util.ArrayMap
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidCacheResolver(private val adNetworkParams: AdNetworkParams) :
    MetaDataHandlerFactory {

    private var config: AdNetworkConfig2? = null
    private var prebidUuid: String? = null
    /**
     * This is recomputed on every read. It returns the map holding hb_cache_id, falls back to the
     * map holding hb_uuid, and gives an empty map when neither is found.
     */
    private val prebidData: ArrayMap<*, *>
        get() = AdDataReader.resolvePrebidFromParams(adNetworkParams)?.let { prebidObject ->
            findPrebidValue(prebidObject, "hb_cache_id")
                ?: findPrebidValue(prebidObject, "hb_uuid")
        } ?: ArrayMap<Any?, Any?>()


    init {
        loadPrebidConfig()
    }

    override fun createMetaDataHandler(metaDataExtractor: AdReferenceHolder<*>?): AdNetworkFactory2? {
        if (!hasPrebidData()) return null

        prebidUuid = extractPrebidUuid(metaDataExtractor)
        // A missing UUID is only logged, and the comparison below still runs.
        if (prebidUuid.isNullOrBlank()) {
            Logger.error("Can not extract Prebid UUID from Gam Object!", true)
        }

        val prebidValues = prebidData
        val prebidCacheId = prebidValues["hb_cache_id"] ?: ""
        val prebidUUID = prebidValues["hb_uuid"] ?: ""

        // A match on either key selects the adapter. For example, hb_cache_id "abc" and an
        // extracted "abc" give the factory for the ad's format.
        return if (prebidCacheId == prebidUuid || prebidUUID == prebidUuid) {
            createAdapterForFormat(prebidUuid ?: "")
        } else null
    }

    private fun extractPrebidUuid(metaDataExtractor: AdReferenceHolder<*>?): String? {
        return if (adNetworkParams.mediatorExtraData.adFormat == AdFormat.NATIVE) {
            findNativeCacheId()
        } else {
            (metaDataExtractor?.adObject as? String)
                ?.let { PrebidDataParser.findConfigMatch(config?.adUuidRegexList, it) }
        }
    }

    internal fun hasPrebidData(): Boolean =
        AdDataReader.resolvePrebidFromParams(adNetworkParams) != null


    private fun loadPrebidConfig() {
        config = (AdNetworkManager.getInstance().getAdObject(
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.adFormat
        ) as? PrebidConfig)?.getConfig()
    }

    /**
     * Returns the map that contains the key, not the key's value.
     */
    private fun findPrebidValue(prebidData: Any, key: String): ArrayMap<*, *>? {
        return ObjectSearch.findMatch(
            AdObjectType.PREBID_OBJECT,
            prebidData,
            key,
            config?.pUuidConfig?.md
        )?.parent as? ArrayMap<*, *>
    }

    private fun createAdapterForFormat(prebidUUID: String): AdNetworkFactory2? =
        when (adNetworkParams.mediatorExtraData.adFormat) {
            AdFormat.BANNER -> BidderFactory(prebidUUID)
            AdFormat.INTERSTITIAL -> InterstitialPrebidLoader(prebidUUID)
            AdFormat.REWARDED -> RewardedPrebidLoader(prebidUUID)
            AdFormat.NATIVE -> BidderAdapter(PrebidNativeDataExtractor(), prebidUUID)
            else -> null
        }

    private fun findNativeCacheId(): String? {
        val data = ObjectSearch.findAllMatches(
            AdObjectType.GAM_PREBID_NATIVE_STRING,
            adNetworkParams.loadedAd,
            "hb_cache_id",
            null,
            config?.adDataConfig?.md
        )

        // Takes the first match whose value starts with "http" as the string holding the cache
        // ids. When there is no such match, the method returns null.
        val allCacheIds =
            data.firstOrNull { (it.`object` as String).startsWith("http") }?.`object` as String?
                ?: return null

        // When hb_cache_id can't be pulled out by key, the whole string is searched instead.
        val implicitCacheId =
            PrebidDataParser.extractByKey("hb_cache_id", allCacheIds) ?: allCacheIds

        // The regexes are tried in list order and the first match wins. A missing config or regex
        // list gives null.
        return config?.adUuidRegexList?.firstNotNullOfOrNull {
            Regex(it.reg).findAll(implicitCacheId).firstOrNull()?.value
        }
    }

}
