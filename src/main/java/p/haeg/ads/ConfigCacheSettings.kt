package p.haeg.ads

/**
 * Binds one cached config file to its loader and the preference keys tracking it.
 */
internal class ConfigCacheSettings(
    val fileNameToCache: String,
    val configEndPoint: BaseConfigLoader<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String,
)
