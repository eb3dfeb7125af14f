/*
 * Rewrites a GAM native ad's JSON content in place. It picks one click action, writes that
 * action's URL into the VAST markup as a ClickThrough, and replaces click URLs that fail the
 * configured pattern with a Play Store link built from each action's package id. enrich registers
 * both edits as the CONTENT step with the VAST edit first, so the store fix then sees the trimmed
 * click list. Both helpers return the object they receive, log exceptions instead of throwing, and
 * keep any edits made before a failure.
 */
package p.haeg.ads

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class GamNativeEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricherBase(coroutineDispatcher), DataEnricher {

    /**
     * Fetched once at construction. Only its type field is read, to choose the preferred click
     * action.
     */
    private val gamConfig =
        AdNetworkManager.instance.getAdObject(AdSdk.GAM, AdFormat.NATIVE) as GamNativeConfig

    override fun enrich(params: RequestContext, callback: DataEnricherCallback) {
        enrichWith(params, callback,
            DataEnricherType.CONTENT to {
                addVastClickThrough(params.content)
                fixStoreUrls(params.content)
            },
        )
    }

    private fun fixStoreUrls(jsonData: JSONObject?): JSONObject? {
        try {
            jsonData ?: return null

            // With no pattern configured, every URL is left as is. Regex.matches needs the whole
            // URL to match, not just a substring.
            val regex = AdNetworkManager.instance.splPattern?.toRegex() ?: return jsonData

            val trackingUrlsAndActions = jsonData.optJSONObject("tracking_urls_and_actions")
            val clickActions = trackingUrlsAndActions?.optJSONArray("click_actions")?: return jsonData

            for (i in 0 until clickActions.length()) {
                val clickAction = clickActions.getJSONObject(i)
                val url = clickAction.optString("url")
                // A url that fails the pattern is overwritten with the Play Store link for that
                // action's app_package_id. Actions whose url matches are left alone.
                if (!regex.matches(url)) {
                    val newUrl = "https://play.google.com/store/apps/details?id=${clickAction.optString("app_package_id")}"
                    clickAction.put("url", newUrl)
                }
            }

        } catch (e: Exception) {
            Logger.logException(e)
        }

        return jsonData
    }

    private fun addVastClickThrough(jsonData: JSONObject?): JSONObject? {
        try {
            jsonData ?: return null
            // If there is no video object, no click_actions list, or an empty list, nothing is
            // touched, not even the click list.
            if (!jsonData.has("video")) return jsonData
            if (!jsonData.has("tracking_urls_and_actions")) return jsonData
            if (!jsonData.getJSONObject("tracking_urls_and_actions")
                    .has("click_actions")
            ) return jsonData
            val clickActions =
                jsonData.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
            if (clickActions.length() < 1) return jsonData

            var url: String? = null
            var action = JSONObject()

            // Takes the first action that has a url and whose type equals gamConfig.type, and
            // stops there. If none matches, url and action end up as the last action with a url.
            // For example, with types [1, 2, 3], config type 2 picks the second action, while
            // config type 5 ends on the third.
            for (i in 0 until clickActions.length()) {
                val candidate = clickActions.getJSONObject(i)
                if (!candidate.has("url")) continue
                action = candidate
                if (action.optInt(
                        "type",
                        0
                    ) != gamConfig.type
                ) {
                    url = action.optString(
                        "url"
                    )
                    continue
                }
                url = action.optString("url")
                break
            }
            // If no action holds a usable url, the JSON stays unchanged.
            if (TextUtils.isEmpty(url)) return jsonData

            // The click list is cut down to the chosen action before the VAST checks below. It
            // therefore stays trimmed even when vast_xml is missing or already has a ClickThrough.
            jsonData.getJSONObject("tracking_urls_and_actions").put(
                "click_actions", JSONArray().put(action)
            )
            val videoJson = jsonData.getJSONObject("video")
            if (!videoJson.has("vast_xml")) return jsonData

            val vastXml = videoJson.getString("vast_xml")
            // Any existing ClickThrough, even one outside VideoClicks, stops the edit, so a second
            // one is never added.
            if (vastXml.contains("<ClickThrough")) return jsonData
            // A self-closing <VideoClicks/> does not pass this test and falls through to the
            // Linear branch below.
            if (vastXml.contains("<VideoClicks>")) {
                // Only the text around the first closing VideoClicks tag is rebuilt; everything
                // after it, including later occurrences, is kept whole in part 1.
                val splitedVast =
                    vastXml.split("</VideoClicks>", limit = 2).toTypedArray()
                if (splitedVast.size < 2) return jsonData
                val updatedVast = StringBuilder()
                updatedVast.append(splitedVast[0]) // part before </VideoClicks>
                updatedVast.append("<ClickThrough>")
                    .append("<![CDATA[")
                    .append(url)
                    .append("]]>")
                    .append("</ClickThrough>")
                    .append("</VideoClicks>")
                    .append(splitedVast[1]) // part after </VideoClicks>
                jsonData.getJSONObject("video").put(
                    "vast_xml", updatedVast.toString()
                )
            } else {
                // Adds a whole VideoClicks block before the first </Linear>. For url u,
                // "<Linear>x</Linear>" becomes
                // "<Linear>x<VideoClicks><ClickThrough><![CDATA[u]]></ClickThrough></VideoClicks></Linear>".
                // Markup without </Linear> is left as is.
                val splitedVast =
                    vastXml.split("</Linear>", limit = 2).toTypedArray()
                if (splitedVast.size < 2) return jsonData
                val updatedVast = StringBuilder()
                updatedVast.append(splitedVast[0]) // part before </Linear>
                updatedVast.append("<VideoClicks>")
                    .append("<ClickThrough>")
                    .append("<![CDATA[")
                    .append(url)
                    .append("]]>")
                    .append("</ClickThrough>")
                    .append("</VideoClicks>")
                    .append("</Linear>")
                    .append(splitedVast[1]) // part after </Linear>
                jsonData.getJSONObject("video").put(
                    "vast_xml", updatedVast.toString()
                )
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }

        return jsonData
    }
}
