/*
 * Pulls an ad's JSON payload, creative id and media URLs out of a full-screen ad object by
 * reflective search, for the interstitial and rewarded formats. setReference first looks for a
 * string under the config's data key and parses it. If nothing is found, it falls back to a second
 * layout and assembles JSON, a creative id and video or image URLs from several searches.
 * getAdType reports a type chosen from which path ran and whether a video was found. release drops
 * the JSON so that a later call extracts again.
 */
package p.haeg.ads

import android.webkit.URLUtil
import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

internal class PangleDataExtractor(
    private val pangleConfig: AdConfigWrapper,
    private val pangleRefIds: JsonKeyPair,
    private val adFormat: AdFormat
) : AdDataSource<Any> {

    /**
     * Stays empty until a parse succeeds. Together with extractedJson, it decides whether
     * setReference skips work.
     */
    private var creativeId = ""
    private var extractedJson: JSONObject? = null
    /**
     * INTERSTITIAL maps to interstitial types and every other format maps to rewarded ones, both
     * here and at each later reassignment.
     */
    private var dataStructureType: AdType = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdType.INTERSTITIAL_AD_JSON
        else -> AdType.REWARDED_AD_JSON
    }
    /**
     * Set only on the first path. The second path writes video_url into the JSON instead.
     */
    var videoUrl: String? = null

    override fun setReference(adView: WeakReference<Any?>) {
        if (adView.get() == null) return
        val view = adView.get() ?: return
        // Work is skipped once both a creative id and JSON are held. A blank id keeps extraction
        // retrying even when the JSON has parsed.
        if (creativeId.isNotBlank() && extractedJson != null) return
        if (view is WebView) return

        // A non-null string found under data.key selects the first layout. A null result, whether
        // from no match or a null object, sends control to the second layout.
        val rootObject = ObjectSearch.findMatch(
            pangleRefIds.dataReflectionId,
            view,
            pangleConfig.data.key,
            pangleConfig.data.md,
        )?.getObject() as String?

        if (rootObject != null) {
            parseStringData(rootObject)
        } else {
            extractSecondStructure(view)

        }
    }

    override fun getAdType(): AdType {
        return dataStructureType
    }

    override fun getAdObject(): JSONObject? {
        return this.extractedJson
    }

    override fun getCreativeId(): String {
        return this.creativeId
    }

    private fun parseStringData(stringData: String) {
        try {
            // A parse failure only logs and leaves extractedJson unchanged. On a first call it
            // stays null, so the lookups below come out as an empty id and a null videoUrl.
            extractedJson = JSONObject(stringData)
        } catch (e: JSONException) {
            Logger.error("Pangle Extracted data is not JSON -> [$stringData]", true)
        }

        try {
            // Creative id is nested: the first element of the array under data.key holds a
            // string that is itself JSON, read with creativeId.reg.
            creativeId = pangleConfig.run {
                extractedJson?.let {
                    it.optJSONArray(data.key)
                        ?.optJSONObject(0)
                        ?.optString(creativeId.key)
                        ?.let { raw ->
                            JSONObject(raw).optString(creativeId.reg, "")
                        } ?: ""
                } ?: ""
            }
        } catch (ex: JSONException) {
            // This is reached when the nested string is not valid JSON, and creativeId keeps its
            // earlier value.
            Logger.error("Pangle can not extracted Creative Id!", true)
        }
        videoUrl = extractedJson?.optJSONArray("creatives")
            ?.optJSONObject(0)
            ?.optJSONObject("video")
            ?.optString("video_url")
        // optString returns a string even when video_url is absent, so any video object switches
        // the type to a VAST one. null comes only from a missing creatives array, first element or
        // video object.
        if (videoUrl != null) {
            dataStructureType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdType.INTERSTITIAL_VAST
                else -> AdType.REWARDED_AD_VAST
            }
        }
    }

    private fun extractSecondStructure(adView: Any) {
        Logger.warn(
            "Can not extract Pangle Data with " +
                "key[${pangleConfig.data.key}]! " +
                "So will try to extract data type 2",
            true
        )
        // The type switches to the second-layout variants before any data is found, so it stays
        // that way even if extraction below fails.
        dataStructureType = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType.INTERSTITIAL_AD_JSON_2
            else -> AdType.REWARDED_AD_JSON_2
        }
        val srcData = pangleConfig.secondaryData

        // Each string under secondaryData.key that is not a valid URL is parsed as JSON. Later
        // matches overwrite earlier ones, so the last one wins.
        ObjectSearch.findAll(
            adView,
            srcData.key,
            srcData.md,
        ).forEach {
            (it.getObject() as String?)?.let { value ->
                if (!URLUtil.isValidUrl(value)) {
                    extractedJson = JSONObject(value)
                }
            }
        }
        if (getAdObject() == null) {
            Logger.error("Can not extract Pangle second data structure!", true)
        } else {
            // Part of the media URLs that identifies the creative; such URLs are skipped below
            val cid =
                ObjectSearch.findMatch(
                    AdObjectType.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID,
                    adView,
                    pangleConfig.creativeId.reg,
                    pangleConfig.creativeId.md,
                )?.getObject()?.let { value ->
                    try {
                        val jsonObject = JSONObject(value as String)
                        // getString throws when the key is missing. The catch then yields an empty
                        // cid and creativeId keeps its earlier value.
                        val cidResult = jsonObject.getString(pangleConfig.creativeId.reg)
                        creativeId = cidResult
                        extractedJson?.put(pangleConfig.creativeId.reg, cidResult)
                        jsonObject.optString(srcData.reg)
                    } catch (e: Exception) {
                        Logger.error(
                            "Problem extracting Pangle Web Ad creative id -> $e",
                            true
                        )
                        ""
                    }
                } ?: ""

            // The configured suffix, or ".mp4" when it is null, both locates the anchor object for
            // the URL search and marks which URLs count as video.
            val vastUrlEndWith = srcData.rawCidRawData ?: ".mp4"
            // URLs are collected from the parent of the first object that matches the suffix,
            // limited by srcData.ml.
            UrlExtractor.collectUrls(
                ObjectSearch
                    .findMatch(
                        AdObjectType.UNCACHEABLE,
                        adView,
                        vastUrlEndWith,
                        srcData.md
                    )
                    ?.getParent(),
                srcData.ml
            )
                .forEach {
                    // With cid "abc", "x/abc.mp4" is skipped, "x/y.mp4" becomes video_url and
                    // "x/y.png" becomes image_url. When cid is empty, contains returns true for
                    // every URL, so nothing is written.
                    val isCidMatches = it.contains(cid)
                    val isVideoUrl = it.endsWith(vastUrlEndWith)
                    if (isVideoUrl && !isCidMatches) {
                        // Later URLs overwrite earlier ones, so the last video URL and the last
                        // image URL are kept.
                        extractedJson?.put("video_url", it)
                    } else if (!isVideoUrl && !isCidMatches) {
                        extractedJson?.put("image_url", it)
                    }
                }
        }
    }

    /**
     * Only the JSON is dropped. Because setReference checks both fields, the next call extracts
     * again even though creativeId is kept.
     */
    override fun release() {
        extractedJson = null
    }
}
