/*
 * Turns a Prebid native ad into a flat JSON object of its text fields and image URLs, and any
 * other input yields null. buildRequestWithCallback builds nothing itself and only returns the
 * holder's adObject when that object is a JSONObject.
 */
package p.haeg.ads

import org.json.JSONObject
import org.prebid.mobile.NativeImage
import org.prebid.mobile.PrebidNativeAd

internal class PrebidNativeDataExtractor : RequestBuilder {

    override fun buildRequest(nativeAd: Any): JSONObject? {
        return when (nativeAd) {
            is PrebidNativeAd -> buildJson(nativeAd)
            else -> null
        }
    }

    private fun buildJson(nativeAd: PrebidNativeAd): JSONObject? {
        return try {
            val json = JSONObject()
            json.put("icon", nativeAd.iconUrl)
            json.put("title", nativeAd.title)
            // The body key takes sponsoredBy, while description gets its own key two lines below.
            json.put("body", nativeAd.sponsoredBy)
            json.put("callToActionText", nativeAd.callToAction)
            json.put("description", nativeAd.description)
            json.put("imageUrl", nativeAd.imageUrl)

            // Each image URL is stored under its zero-based index as a key. For example, two
            // images add keys "0" and "1" next to the named fields.
            nativeAd.images.forEachIndexed { index, nativeImage: NativeImage ->
                val url = nativeImage.url
                json.put(index.toString(), url)
            }

            json
        } catch (ex: Exception) {
            Logger.logException(ex)
            null
        }
    }

    override fun buildRequestWithCallback(
        nativeAd: Any,
        extractor: AdReferenceHolder<out Any?>?
    ): JSONObject? {
        return extractor?.adObject as? JSONObject
    }
}
