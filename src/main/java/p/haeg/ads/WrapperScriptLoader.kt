/*
 * Keeps a cached wrapper.js script and injects configuration into it. readConfig and cancel read
 * the cached file and pass it to applyConfig, which stores the prepared script for
 * getWrapperScript. isUpToDate compares the time since the stored last-update timestamp with a
 * configured delay. The ready flag starts true and start clears it, and isRunning reports that
 * flag.
 */
package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class WrapperScriptLoader : ConfigLoader(
    ConfigCacheSettings(
        fileName = "wrapper.js",
        configEndpoint = SdkScriptLoader(RequestContext(false), Any::class.java, null),
        lastCachingTimePrefKey = "sdk_w_last_update",
        existencePrefKey = "ge_sdk_w_exist"
    )
) {

    private var wrapperJs: String? = null
    private val ready = AtomicBoolean(true)

    override fun isRunning(): Boolean = ready.get()

    override fun decodeData(rawData: String): String = rawData

    override fun start() { ready.set(false) }

    override fun isUpToDate(): Boolean {
        // If no timestamp is stored, last is 0, so the elapsed time equals the current epoch
        // millis and exceeds the default delay, making the result false.
        val last = LocalStorage.peekInstance().getLong("sdk_w_last_update", 0L)
        val config = SdkConfigHolder.sdkConfigManager.getJsonObject("w_s")
        val delay = config.optLong("w_delay_time", 259200000L)

        return System.currentTimeMillis() - last < delay
    }

    override fun readConfig() {
        // readConfig does nothing unless the existence flag is set; cancel reads the file without
        // checking it.
        if (!LocalStorage.peekInstance().getBoolean("ge_sdk_w_exist", false)) return
        val script =
            LocalStorage.peekInstance().readFile("wrapper.js")

        applyConfig(script)
    }

    fun applyConfig(script: String?) {
        if (!script.isNullOrEmpty()) {
            val config = SdkConfigHolder.sdkConfigManager.getJsonObject("w_s")
            // The "c" object from "w_s", or an empty object if it is absent, receives the debug
            // and autoMute flags before it is injected.
            val config_c = config.optJSONObject("c") ?: JSONObject()
            config_c.put("debug", false)
            val autoMute = SdkConfigHolder2.configuration
                ?.isAutoMuteEnabled() ?: false
            // autoMute is true only if both flags hold. For example, auto-mute enabled with
            // auto-play sound disabled yields false, and a null configuration yields false.
            config_c.put("autoMute", autoMute && SdkConfigHolder.sdkConfig.isAutoPlaySoundEnabled())
            // Only the first "#{cfg}" is replaced, ignoring case; a script without it is stored
            // unchanged. A null or empty script leaves wrapperJs as it was.
            val replacedScript = script.replaceFirst("#{cfg}", config_c.toString(), true)
            wrapperJs = replacedScript
        }
    }

    override fun onLoadedCustom() {

    }

    fun getWrapperScript() = wrapperJs

    override fun cancel() {
        val script =
            LocalStorage.peekInstance().readFile("wrapper.js")
        applyConfig(script)
    }

    override fun hasValidData(): Boolean {
        // True once applyConfig has stored a non-empty script.
        return !wrapperJs.isNullOrEmpty()
    }

    override fun getIntervalMs(): Long {
        return 0L
    }

    override fun isValidData(decodedData: String): Boolean {
        // Any decoded data is accepted, and decodeData returns its input unchanged.
        return true
    }

    override fun onSuccess() {

    }

    override fun onFailure() {

    }
}
