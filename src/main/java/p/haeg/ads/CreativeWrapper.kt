/*
 * Extracts an ad object from a banner view by reflection and reads its creative id from JSON, or
 * from a configured regex when the data is not JSON. It then replaces creativeData with decoded
 * markup found in a parent map. setReference runs the steps in order: extractCreativeId sets
 * creativeId and returns the raw data only when it is not JSON, and extractMarkup overwrites that
 * value when it finds a map holding the markup. getAdObject exposes whatever creativeData holds at
 * the end.
 */
package p.haeg.ads

import com.chartboost.sdk.ads.Ad
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Pulls the creative id and markup out of a banner ad by reflection; creativeData ends up holding
 * either raw data or decoded markup.
 */
class CreativeWrapper(val config: AdNetworkConfigs) : AdReferenceHolder<Any> {

    var creativeData: String? = null

    override fun getAdObject(): String? = creativeData
    var creativeId = ""
        private set

    override fun setReference(adView: WeakReference<Any>) {
        // Once a non-blank creative id is stored, later references are ignored; optString gives an
        // empty string when crid is missing, so in that case the next call tries again.
        if (creativeId.isNotBlank()) return
        if (!CommonUtils.isClassAvailable("com.chartboost.sdk.ads.Ad")) {
            Logger.ignoreFlaggedSevere("Chartboost class [com.chartboost.sdk.ads.Ad] does not exists, can not continue work!", true)
            return
        }
        val videoAd = ReflectionUtils.findObject<Ad>(
            AdObjectType.CHARTBOOST_BANNER_DATA_OBJ,
            Ad::class.java,
            adView.get(),
            config.adObjConfig.md
        )
        if (videoAd == null) {
            Logger.ignoreFlaggedSevere("Chartboost Banner Ad is null, can not extract important data!", true)
            return
        }

        val chartboostData = ObjectSearch.findMatch(
            AdObjectType.CHARTBOOST_BANNER_DATA, videoAd, config.cidConfig.key, config.cidConfig.md
        )
        if (chartboostData == null) {
            Logger.ignoreFlaggedSevere("Chartboost Banner Ad Data is null, can not extract important data!", true)
            return
        }
        // Holds null after a successful JSON parse and the raw string otherwise, until
        // extractMarkup may replace it.
        creativeData = extractCreativeId(chartboostData.getObject())

        val adParent = ObjectSearch.findMatch(
            AdObjectType.CHARTBOOST_BANNER_DATA_PARENT, videoAd, "post_video", config.cidConfig.md
        )
        extractMarkup(adParent)
    }

    /**
     * Returns null both for non-string input and for valid JSON; for valid JSON the id comes from
     * the crid key.
     */
    fun extractCreativeId(data: Any?): String? {
        val chartboostJson = data as? String
        if (chartboostJson == null) {
            Logger.ignoreFlaggedSevere("Chartboost data is null, can not extract important data!", true)
            return null
        }
        return try {
            val jsonObject = JSONObject(chartboostJson)
            creativeId = jsonObject.optString("crid")
            null
        } catch (e: JSONException) {
            Logger.ignoreFlaggedWarning("Chartboost Banner Extracted data is not JSON, will try to extract with regex...", true)
            // Uses only the first match and the value of its last group, wraps it in braces and
            // parses it as a JSON object; for example, a group holding "crid":"7" becomes
            // {"crid":"7"} and sets creativeId to 7.
            val regexPattern = config.cidConfig.reg
            val matchResult = regexPattern.toRegex().findAll(chartboostJson).firstOrNull()
            val extractedMetadata = matchResult?.groups?.last()?.value

            if (extractedMetadata != null) {
                try {
                    val metadataJson = JSONObject("{$extractedMetadata}")
                    creativeId = metadataJson.optString("crid")
                } catch (e: JSONException) {
                    Logger.ignoreException(e)
                }
            } else {
                Logger.ignoreFlaggedSevere("Can not extract Chartboost json with regex [${config.cidConfig.reg}]", true)
            }

            // The raw string is returned whether or not the regex produced an id.
            chartboostJson
        }
    }

    fun extractMarkup(adData: ReflectionResult<String>?) {
        val adMap = adData?.getParent()

        // For a non-map parent, creativeData keeps the value from extractCreativeId.
        if (adMap !is Map<*, *>) {
            Logger.ignoreFlaggedSevere("Can not get Chartboost Banner data map, so can not extract tag", true)
            return
        }
        // A missing or non-string markup entry makes the cast throw, which is caught below and
        // leaves creativeData unchanged; a missing encoding entry reaches the decoder as an empty
        // string, and a non-string one as null.
        try {
            @Suppress("UNCHECKED_CAST")
            val adm = (adMap as Map<String, Any?>)["{% adm %}"] as String
            @Suppress("UNCHECKED_CAST")
            (adMap as Map<String, Any>)["{% encoding %}"]?.let {
                creativeData = ChartboostDataExtractor.decodeContent(it as? String, adm)
            } ?: run { creativeData = ChartboostDataExtractor.decodeContent("", adm) }
        } catch (ex: Exception) {
            Logger.ignoreException(ex)
        }
    }
}
