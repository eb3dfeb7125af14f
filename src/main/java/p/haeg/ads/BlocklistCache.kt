/*
 * Caches a JSON blocklist with clkDomains and domains sections, stored in the file bl_ge.txt and
 * refreshed through the base loader. readConfig fills the cache from local storage only when the
 * existence flag is set and the file is non-empty, then splits the parsed JSON into the two
 * sections. The refresh interval and the freshness check both read b_delay_time, defaulting to one
 * hour. onSuccess and onFailure record whether the client is active, and onFailure also clears the
 * existence flag.
 */
package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class BlocklistCache : ConfigLoader(
    ConfigCacheSettings(
        "bl_ge.txt",
        RemoteConfigLoader(
            ApiKeyHolder.instance.getApiKey(),
            RequestContext(false),
            Any::class.java,
            null
        ),
        "bl_last_update",
        "ge_bl_exist"
    )
), ConfigProvider {
    /**
     * Start empty, so hasValidData is false until readConfig succeeds.
     */
    private var jsonConfig = JSONObject()
    private var clkDomainsJson = JSONObject()
    private var domainsJson = JSONObject()
    /**
     * Starts true and is cleared only by start; callers read it through getFirstLoadFlag.
     */
    private val firstLoad = AtomicBoolean(true)

    override fun getIntervalMs(): Long =
        SdkConfigHolder.sdkConfigManager.getLong("b_delay_time", 3600000L)

    override fun getJson(): JSONObject {
        return jsonConfig
    }

    /**
     * Accepts any text that parses as a JSON object; the section keys are not checked here.
     */
    override fun isValidData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun hasValidData(): Boolean {
        // && binds tighter than ||, so this is true when domains alone is non-empty, or when both
        // the full JSON and clkDomains are non-empty.
        return jsonConfig.length() > 0 && clkDomainsJson.length() > 0 || domainsJson.length() > 0
    }

    override fun isRunning(): Boolean = true

    @Synchronized
    override fun start() {
        firstLoad.set(false)
    }

    override fun onSuccess() {
        LocalStorage.peekInstance().putBoolean("client_active", true)
        LocalStorage.peekInstance().remove("client_last_key")
    }

    /**
     * Clears the existence flag so readConfig skips the stored file, and saves the current
     * API key.
     */
    override fun onFailure() {
        LocalStorage.peekInstance().putBoolean("ge_bl_exist", false)
        LocalStorage.peekInstance().putBoolean("client_active", false)
        LocalStorage.peekInstance().putString("client_last_key", ApiKeyHolder.instance.getApiKey())
    }

    override fun readConfig() {
        // A missing flag reads as false, so nothing is loaded before the first successful
        // download.
        if (!LocalStorage.peekInstance().getBoolean("ge_bl_exist", false)) return

        val json = LocalStorage.peekInstance().readFile("bl_ge.txt")
        if (json.isEmpty()) return

        try {
            jsonConfig = JSONObject(json)
            clkDomainsJson = extractJsonObject(jsonConfig, "clkDomains")
            domainsJson = extractJsonObject(jsonConfig, "domains")
        } catch (e: Exception) {
            // Only the full JSON is reset here; the two sections keep whatever they held before.
            jsonConfig = JSONObject()
            Logger.logException(e)
        }
    }

    override fun onLoadedCustom() {
    }

    override fun decodeData(rawData: String): String {
        return rawData
    }

    override fun isUpToDate(): Boolean {
        val lastUpdate = LocalStorage.peekInstance().getLong("bl_last_update", 0L)
        val cacheExpireTime = SdkConfigHolder.sdkConfigManager.getLong("b_delay_time", 3600000L)
        // With the default 3600000 ms, an update 30 minutes ago is fresh and one 2 hours ago is
        // not; a missing timestamp reads as 0, so the cache counts as stale.
        return (System.currentTimeMillis() - lastUpdate) < cacheExpireTime
    }

    fun getClkDomains(): JSONObject = clkDomainsJson

    fun getDomains(): JSONObject = domainsJson

    fun getFirstLoadFlag(): AtomicBoolean = firstLoad

    @Synchronized
    fun extractJsonObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        try {
            if (jsonObj.has(jsonKey)) {
                // getJSONObject throws if the key maps to a non-object; that case is reported and
                // yields an empty object.
                return jsonObj.getJSONObject(jsonKey)
            }
        } catch (e: JSONException) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null)
            Logger.logException(e)
        }
        return JSONObject()
    }
}
