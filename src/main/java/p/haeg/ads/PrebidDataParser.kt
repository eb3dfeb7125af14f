package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails

/**
 * Utility for extracting cache-ID data from raw strings and
 * matching it against ad-network configurations.
 */
object PrebidDataParser {

    /**
     * Searches [rawData] for the keys `hb_cache_id`, `?uuid\` and
     * `ucTagData.uuid`, in that order.
     *
     * @return the substring starting at the first key found, or `null` if no key matches.
     */
    fun extractCacheId(rawData: String): String? {
        // Key order sets priority, not position. If both "hb_cache_id" and "ucTagData.uuid" are
        // present, the hb_cache_id window wins even when it appears later.
        return extractByKey("hb_cache_id", rawData)
            ?: extractByKey("?uuid\\", rawData)
            ?: extractByKey("ucTagData.uuid", rawData)
    }

    /**
     * Finds [key] inside [data] and returns a window of up to 100
     * characters starting at the key.
     *
     * @return the extracted substring, or `null` if [key] is not found.
     */
    fun extractByKey(key: String, data: String): String? {
        val idx = data.indexOf(key)
        if (idx >= 0) {
            // The window is clamped to the end of the string. A key at index 950 of a 1000-char
            // string yields 50 chars.
            return data.substring(idx, minOf(idx + 100, data.length))
        }
        return null
    }

    /**
     * Iterates over [configList] and attempts to match each config's regex
     * against the cache-ID data found in [data]. Returns the first matched value.
     *
     * @return the matched string, or `null` if nothing matches.
     */
    fun findConfigMatch(configList: List<RefStringConfigAdNetworksDetails>?, data: String): String? {
        // Both a null list and an empty list give null.
        configList ?: return null
        for (config in configList) {
            // The window does not depend on the config, so list order decides which regex wins. An
            // invalid pattern throws.
            extractCacheId(data)?.let { extracted ->
                val regex = config.reg.toRegex()
                regex.findAll(extracted).toList().firstOrNull()?.value?.let { return it }
            }
        }
        return null
    }
}
