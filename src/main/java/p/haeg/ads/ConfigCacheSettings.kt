/*
 * Groups a config cache file name, its loader and two preference keys.
 */
package p.haeg.ads

class ConfigCacheSettings(
    val fileName: String,
    val configEndpoint: BaseConfigLoader<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String,
)
