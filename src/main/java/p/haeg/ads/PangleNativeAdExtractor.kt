/*
 * Builds a JSON summary of a Pangle native ad's display fields. The callback variant instead
 * returns a JSON object already held by the reference holder.
 */
package p.haeg.ads

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONObject

class PangleNativeAdExtractor : RequestBuilder {
    override fun buildRequest(nativeAd: Any): JSONObject? {
        // Anything other than a PAGNativeAd, or an ad without nativeAdData, yields null.
        val pangleNativeAd = nativeAd as? PAGNativeAd
        var request: JSONObject? = null
        pangleNativeAd?.nativeAdData?.let {
            request = JSONObject()
            // The icon is left out when the ad data has none.
            request?.put("icon", it.icon?.imageUrl)
            request?.put("description", it.description)
            request?.put("title", it.title)
            request?.put("buttonText", it.buttonText)
            // Stores the enum constant's name.
            request?.put("mediaType", it.mediaType.name)
        }
        return request
    }

    override fun buildRequestWithCallback(nativeAd: Any, extractor: AdReferenceHolder<*>?): JSONObject? {
        return extractor?.adObject as? JSONObject
    }
}
