/*
 * Extracts a Pangle banner's creative JSON and creative id from the ad object, using lookups
 * described by the banner config, and caches them. The ad is classed as native video when
 * creative.video.video_url is non-empty. Until setReference succeeds, the getters return
 * NATIVE_BANNER_AD, null and an empty id.
 */
package p.haeg.ads

import android.text.TextUtils
import android.webkit.WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleAdData(private val pangleConfig: BannerConfig) : AdDataSource<Any> {

    private var creativeType: AdType = AdType.NATIVE_BANNER_AD
    private var creativeData: JSONObject? = null
    private var creativeId: String = ""

    override fun setReference(adView: WeakReference<Any?>) {
        if (adView.get() == null) return

        val adObject = adView.get()
        // Once both the id and the data are held, later calls reuse them.
        if (creativeId.isNotBlank() && creativeData != null) return
        adObject?.let { view ->
            if (view is WebView) return
            creativeData = AdPayloadBuilder.buildJson(
                AdObjectType.PANGLE_JSON_BANNER_DATA,
                adObject,
                pangleConfig.data.me,
                pangleConfig.data.keys,
                pangleConfig.data.md
            )
            val metadata = AdPayloadBuilder.buildJson(
                AdObjectType.PANGLE_JSON_BANNER_CREATIVE_ID,
                adObject,
                pangleConfig.creativeId.me,
                pangleConfig.creativeId.keys,
                pangleConfig.creativeId.md
            )
            // A missing metadata object or key yields an empty id.
            creativeId = metadata?.optString(pangleConfig.creativeId.value, "") ?: ""
            creativeData?.let { dataLocal ->
                dataLocal.put("creative_id", creativeId)
                // A non-empty creative.video.video_url marks the ad as video.
                if (dataLocal.has("creative") && dataLocal.getJSONObject("creative").has("video") &&
                    !TextUtils.isEmpty(dataLocal.getJSONObject("creative").getJSONObject("video").optString("video_url"))
                ) {
                    creativeType = AdType.UNIFIED_NATIVE_AD_WITH_VIDEO
                }
            }
        }
    }

    override fun getAdType(): AdType {
        return creativeType
    }

    override fun getAdObject(): JSONObject? {
        return creativeData
    }

    override fun getCreativeId(): String? {
        return creativeId
    }

    override fun release() {
        // Only the data is cleared. The id stays, but a later setReference extracts again because
        // the data is null.
        creativeData = null
    }

}
