/*
 * Downloads a configuration, stores a decoded copy locally and loads it, and falls back to the
 * stored copy when downloading fails. runAsync chooses between downloading and the stored copy. A
 * download result comes back through handleResult, which on success calls onDownloaded to decode,
 * validate and save the data, then readConfig and onLoadedCustom. Subclasses supply decoding,
 * validation, reading and the success and failure hooks. LocalStorage holds the file and the
 * existence and last-caching-time flags named by ConfigCacheSettings.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AppHarbr
import java.io.UnsupportedEncodingException
import org.json.JSONException

abstract class ConfigLoader(val configServiceParams: ConfigCacheSettings) : Schedulable {

    override suspend fun runAsync() {
        // canLoadConfig also sets the ready flag, so it must run first. The stored copy is read only
        // when no download is attempted and hasValidData() is false.
        if (canLoadConfig()) {
            loadConfig()
        } else if (!hasValidData()) {
            loadFromFileOrFail()
        }
    }

    override fun cancel() {}

    private suspend fun loadConfig() {
        try {
            requestWithCallback(
                configServiceParams.configEndpoint,
                ::handleResult
            )
        } catch (e: MediationException) {
            // A MediationException is reported through onFailure and rethrown without trying the
            // stored copy.
            onFailure()
            throw e
        } catch (e: Exception) {
            // Any other error falls back to the stored copy only when the existence flag says one
            // was saved; otherwise it fails the same way as above.
            if (hasCachedConfig()) {
                loadFromFileOrFail()
            } else {
                onFailure()
                throw e
            }
        }
    }

    fun handleResult(result: HandlerResult, rawData: String?, data: Any?) {
        // A null body on SUCCESS is treated as a failure. Any HandlerResult not listed here is
        // ignored.
        when (result) {
            HandlerResult.SUCCESS -> {
                rawData?.let { onDownloaded(it) }
                    ?: throwCommonException()
            }

            HandlerResult.FAILURE -> throwCommonException(rawData)

            HandlerResult.FAILURE_AND_STOP -> throw MediationException("There was some fatal problem, while downloading ${this.javaClass.simpleName}, so stopping SDK")

            else -> {
            }
        }
    }

    fun loadFromFileOrFail() {
        try {
            readConfig()
        } catch (e: Exception) {
            Logger.ignoreFlaggedSevere("was not able to load config [${this::class.java.simpleName}] from file, can not continue working", true)
            onFailure()
            throw e
        }
    }

    fun onDownloaded(rawData: String) {
        saveRawData(rawData)
        readConfig()
        onLoadedCustom()
    }

    fun saveRawData(rawData: String) {
        try {
            // An empty body stores nothing and skips onSuccess, but onDownloaded still calls
            // readConfig afterwards, so the earlier stored copy is read.
            if (rawData.isEmpty()) {
                return
            }
            val decodeResult = decodeData(rawData)
            if (decodeResult.isNotEmpty()) {
                // Data rejected by isValidData is dropped without logging: no file write and no
                // onSuccess.
                if (isValidData(decodeResult)) {
                    LocalStorage.peekInstance().storeFile(
                        configServiceParams.fileName,
                        decodeResult,
                        configServiceParams.existencePrefKey,
                        configServiceParams.lastCachingTimePrefKey
                    )
                    onSuccess()
                }
            }
        } catch (jsonException: JSONException) {
            // JSON errors are only logged, so any earlier stored copy and its flags stay in place.
            Logger.ignoreException(jsonException)
        } catch (notSupportedException: UnsupportedEncodingException) {
            // An encoding error clears both flags, so hasCachedConfig returns false from then on
            // until a later save.
            LocalStorage.peekInstance().remove(configServiceParams.existencePrefKey)
            LocalStorage.peekInstance().remove(configServiceParams.lastCachingTimePrefKey)
            Logger.ignoreException(notSupportedException)
        }
    }

    abstract fun isValidData(decodedData: String): Boolean

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun decodeData(rawData: String): String
    abstract fun readConfig()

    abstract fun onLoadedCustom()

    abstract fun onSuccess()

    abstract fun onFailure()

    /**
     * Always throws. The message names the config kind by subclass, so an SdkConfigStore reports
     * SDKConfig, followed by the reason.
     */
    fun throwCommonException(failureReason: String? = ""): Nothing {
        val type = when (this) {
            is SdkConfigStore -> "SDKConfig"
            is WrapperScriptLoader -> "WrapperJSConfig"
            is BlocklistCache -> "BlockListConfig"
            else -> "OtherConfig"
        }
        throw Exception("Was not able to download $type correctly. $failureReason")
    }

    fun hasCachedConfig() = LocalStorage.peekInstance()
        .getBoolean(configServiceParams.existencePrefKey, false)

    abstract fun hasValidData(): Boolean

    fun canLoadConfig(): Boolean {
        // In a background process the shared ready flag is cleared and false is returned, so no
        // download is started.
        return if (CommonUtils.isProcessForeground(AppHarbr.getContext(), AppHarbr.getContext()?.packageName)) {
            SdkConfigHolder2.ready.set(true)
            // A download is skipped only when a cached config exists, the key is not forced, and
            // isUpToDate() returns true.
            !(hasCachedConfig() && !ApiKeyHolder.instance.isForced && isUpToDate())
        } else {
            SdkConfigHolder2.ready.set(false)
            return false
        }
    }

    abstract fun isUpToDate(): Boolean

}
