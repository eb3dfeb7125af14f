/*
 * Keeps the SDK configuration JSON managed by the ConfigLoader base, which caches it in
 * "sdk_c.json" along with a timestamp key and an existence flag. readConfig restores the JSON from
 * local storage. decodeData unwraps a downloaded response, and isValidData checks that it parses.
 * Getters read the "adSdks" and "mediations" sections and feature settings under "f", falling back
 * to fixed defaults. isRunning reports true until start is called.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

class SdkConfigStore : ConfigLoader(
    ConfigCacheSettings(
        "sdk_c.json", SdkConfigRequest(
            RequestContext(false),
            Any::class.java, null
        ), "sdk_c_last_update", "ge_sdk_c_exist"
    )
), ConfigProvider {
    /**
     * This starts empty, so every getter returns its default until readConfig replaces it.
     */
    private var sdkConfig = JSONObject()
    /**
     * Stays true until start; nothing here sets it back.
     */
    private val isActive = AtomicBoolean(true)

    fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
        return try {
            // The has check keeps getJSONObject from throwing on a missing key. A non-object value
            // still throws and is caught, returning null. optJSONObject gives null when the SDK's
            // name is absent.
            if (sdkConfig.has("adSdks")) {
                sdkConfig.getJSONObject("adSdks").optJSONObject(adSdk.lowerCaseName)
            } else null
        } catch (e: JSONException) {
            Logger.logException(e)
            return null
        }
    }

    fun getMediationConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (sdkConfig.has("mediations")) {
                sdkConfig.getJSONObject("mediations")?.optJSONObject(adSdk.lowerCaseName)
            } else null
        } catch (e: JSONException) {
            Logger.logException(e)
            return null
        }
    }

    override fun start() {
        isActive.set(false)
    }

    override fun getJson(): JSONObject {
        return sdkConfig
    }

    override fun hasValidData(): Boolean {
        // length() counts top-level keys, so the data is valid only with 13 or more of them.
        return sdkConfig.length() > 12
    }

    override fun isUpToDate(): Boolean {
        // With no saved timestamp this is 0, so the elapsed time is huge and the config counts as
        // stale.
        val mLastLoadInMillis =
            LocalStorage.peekInstance().getLong("sdk_c_last_update", 0L)
        var delayTime = SdkConfigHolder.sdkConfigManager.getLong("delay_time", 259200000L)
        // The default window is 259,200,000 ms, which is 72 hours. A load 24 hours ago gives
        // 86,400,000 ms elapsed, which is under the window, so this returns true.
        return (System.currentTimeMillis() - mLastLoadInMillis) < delayTime
    }

    override fun readConfig() {
        // Without the existence flag the file is not read. An empty file leaves the current
        // sdkConfig unchanged.
        if (!LocalStorage.peekInstance().getBoolean("ge_sdk_c_exist", false)) return
        val data = LocalStorage.peekInstance().readFile("sdk_c.json")
        if (data.isEmpty()) return
        try {
            sdkConfig = JSONObject(data)
        } catch (e: JSONException) {
            // On a corrupt file both keys are dropped, so isUpToDate later reads a timestamp of 0
            // and reports stale.
            LocalStorage.peekInstance().remove("ge_sdk_c_exist")
            LocalStorage.peekInstance().remove("sdk_c_last_update")
            sdkConfig = JSONObject()
            Logger.logException(e)
        }
    }

    fun getAbnormalAdsThreshold(): Int {
        try {
            // The value is read from f.ana.mna. 1000 is returned when "f", "ana" or "mna" is
            // missing.
            sdkConfig.optJSONObject("f")?.let { jsonObject: JSONObject ->
                jsonObject.optJSONObject("ana")?.let {
                    return it.optInt("mna", 1000)
                }
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
        return 1000
    }

    fun getForceCloseDelay(): Long {
        try {
            // The value is read from f.fcs.mt, with 15 as the default at every level.
            sdkConfig.optJSONObject("f")?.let { jsonObject: JSONObject ->
                jsonObject.optJSONObject("fcs")?.let {
                    return it.optLong("mt", 15)
                }
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
        return 15L
    }

    fun isAbnormalAdsEnabled(): Boolean {
        try {
            // Each flag getter reads "e" from its own section under "f" ("ana", "fcs" or "aps")
            // and returns false when any level is missing.
            sdkConfig.optJSONObject("f")?.let { jsonObject: JSONObject ->
                jsonObject.optJSONObject("ana")?.let {
                    return it.optBoolean("e", false)
                }
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
        return false
    }

    fun isForceCloseEnabled(): Boolean {
        try {
            sdkConfig.optJSONObject("f")?.let { jsonObject: JSONObject ->
                jsonObject.optJSONObject("fcs")?.let {
                    return it.optBoolean("e", false)
                }
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
        return false
    }

    fun isAutoPlaySoundEnabled(): Boolean {
        try {
            sdkConfig.optJSONObject("f")?.let { jsonObject: JSONObject ->
                jsonObject.optJSONObject("aps")?.let {
                    return it.optBoolean("e", false)
                }
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
        return false
    }

    override fun isValidData(decodedData: String): Boolean {
        return try {
            // This is only a parse check; any well-formed JSON object passes.
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun isRunning(): Boolean {
        return isActive.get()
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    override fun decodeData(rawData: String): String {
        // The response must be a JSON object with a non-empty "json" string; otherwise an
        // Exception carrying the raw data is thrown.
        val config = JSONObject(rawData).optString(
            "json", ""
        )
        if (config.isNotEmpty()) {
            // URLDecoder turns "+" into a space and decodes %xx escapes as UTF-8. The version key
            // is written only after decoding succeeds.
            val decodedData = URLDecoder.decode(config, "utf-8")
            LocalStorage.peekInstance().putString("sdk_last_version", "2.15.1")
            return decodedData
        } else {
            throw Exception(
                "Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]"
            )
        }
    }

    override fun getIntervalMs(): Long {
        // Always returns 0, whatever the config says.
        return 0L
    }

    /**
     * The load callbacks do nothing here.
     */
    override fun onSuccess() {}
    override fun onFailure() {}
    override fun onLoadedCustom() {}
}
