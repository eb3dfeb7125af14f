/*
 * Pulls a landing page, a media link, the creative id and the description out of a Pangle
 * PAGNativeAd into a JSON object that getAdObject returns. setReference does the work: it builds a
 * JSON view of the native data as the config directs, reads the creative id and a click id from
 * it, searches the native data for strings matching that click id, and passes the first non-JSON
 * match to buildAdData. Each failed step logs and returns, leaving adData unchanged. After release
 * clears adData and config, a further extraction reads null config values.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleNativeAdapter : AdDataSource<Any> {

    private var config: NativeAdConfig? = null
    private var adData: JSONObject? = null
    /**
     * Stays empty until setReference extracts data, and optString's "" default keeps it non-null.
     */
    private var creativeId: String = ""

    init {
        loadConfig()
    }

    override fun setReference(adView: WeakReference<Any>) {
        if (CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            // get() may return null, which fails the is-check and falls through to the logging
            // branch.
            adView.get().let { castedAd ->
                if (castedAd is PAGNativeAd) {
                    AdPayloadBuilder.buildJson(
                        AdObjectType.PANGLE_NATIVE_JSON_DATA,
                        castedAd.nativeAdData,
                        config?.jsonData?.me,
                        config?.jsonData?.keys,
                        config?.jsonData?.md
                    )?.let { data ->
                        creativeId = data.optString(config?.jsonData?.value, "")
                        // A missing key gives optString's empty string, which the check below
                        // treats the same as null.
                        val clickId = data.optString(config?.landingPage?.key)

                        if (clickId.isNullOrEmpty()) {
                            Logger.ignoreFlaggedSevere("Click Id is null, can not get landing page for Pangle native ad!", true)
                            return
                        }
                        // The numeric argument comes from the click id length; for an 11-character
                        // id it is 12.
                        val possibleLandingPages = ObjectSearch.findAllMatches(
                            AdObjectType.PANGLE_NATIVE_LANDING_PAGE,
                            castedAd.nativeAdData,
                            clickId,
                            clickId.length + 1,
                            config?.landingPage?.md
                        ).filter {
                            // Drops values that start with "{", and also null values, because the
                            // elvis turns null into true before the negation.
                            !((it.getObject() as String?)?.startsWith("{") ?: true)
                        }
                        if (possibleLandingPages.isEmpty()) {
                            Logger.ignoreFlaggedSevere("Pangle landing page problem!", true)
                            return
                        }

                        // Only the first remaining candidate is used; any other matches are
                        // ignored.
                        possibleLandingPages.first().let { landingPageRawData ->
                            buildAdData(landingPageRawData, castedAd.nativeAdData)
                        }
                    } ?: run {
                        Logger.ignoreFlaggedSevere("Can not extract Pangle Native Ad Data!", true)
                    }
                } else {
                    Logger.ignoreFlaggedSevere("Pangle native ad [${adView.get()}] can not be casted to [com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd]", true)
                }
            }
        } else {
            val errorString =
                "Pangle native: class [com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd] does not exists, can not continue working on Pangle!"
            Logger.ignoreFlaggedSevere(errorString, true)
        }
    }

    override fun getAdObject() = adData

    private fun loadConfig() {
        config = AdNetworkManager.getInstance()
            .getAdObject(AdSdk.PANGLE, AdFormat.NATIVE) as NativeAdConfig
    }

    override fun getCreativeId(): String? {
        return creativeId
    }

    override fun release() {
        adData = null
        config = null
    }

    private fun buildAdData(landingPageRawData: ReflectionResult<String>, nativeAdData: PAGNativeAdData) {

        (if (nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage) {
            "image_link" to nativeAdData.icon?.imageUrl
        } else {
            "video_link" to extractVideoUrl(nativeAdData)
        }).let { content ->
            adData = JSONObject().apply {
                put("landingPage", landingPageRawData.getObject())
                // For org.json, putting a null value removes the key, so a missing icon URL leaves
                // image_link absent instead of null.
                put(content.first, content.second)
                // setReference assigns creativeId before calling buildAdData, so this value
                // belongs to the current ad.
                put("creativeId", creativeId)
                put("description", nativeAdData.description)
            }
        }
    }

    private fun extractVideoUrl(nativeAdData: PAGNativeAdData): String? {
        var videoUrl: String? = null
        // When no key is configured, the search runs with an empty string as the key.
        ObjectSearch.findFirstMatch(
            nativeAdData,
            config?.data?.key ?: "",
            config?.data?.md
        )?.let { modelUrl ->
            modelUrl.getParent()?.let { parent ->
                // the first url that matches the configured pattern
                videoUrl = UrlExtractor.collectUrls(
                    parent, config?.data?.ml
                ).firstOrNull { url ->
                    config?.data?.reg
                        ?.toRegex()?.findAll(url)?.toList()?.isNotEmpty() == true
                }
            }
        }
        if (videoUrl == null) {
            Logger.ignoreFlaggedSevere("Pangle Native Ad can not extract video url!", true)
        }
        // On failure this returns "" rather than null, so video_link is stored as an empty string.
        return videoUrl ?: ""
    }

    fun getExtraData(): Nothing?{
        return null
    }
}
