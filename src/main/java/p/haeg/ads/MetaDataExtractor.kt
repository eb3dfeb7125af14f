/*
 * Derives a metadata string from an ad view using the JSON payload rules in the config. While no
 * value is held, each reference builds a payload with AdPayloadBuilder and keeps a single field of
 * it. Once a non-blank value is stored, later calls are ignored. getAdObject returns that value,
 * or null.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MetaDataExtractor(
    private val config: AdConfigBase?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: AdObjectType,
) : AdReferenceHolder<Any> {

    private var metaData: String? = null

    override fun setReference(adView: WeakReference<Any>) {
        // A null or blank result leaves metaData unset, so the next reference triggers another
        // attempt. A null config never produces a value.
        if (metaData.isNullOrBlank() && config != null) {
            val adViewReference = adView.get() ?: return
            val configObject = config.jsonConfig

            configObject?.let {
                val jsonObject = AdPayloadBuilder.buildJson(
                    refId,
                    adViewReference,
                    configObject.getMe(),
                    configObject.getKeys(),
                    configObject.getActualMd(mediationSdk, adFormat)
                )
                metaData = jsonObject?.optString(configObject.getValue())
            }
        }
    }

    override fun getAdObject() = metaData

}
