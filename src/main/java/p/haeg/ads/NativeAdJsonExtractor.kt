/*
 * Turns a Google native ad into a flat JSONObject of its text fields, icon URI and image URIs, or,
 * in the callback variant, returns a JSONObject already held by an AdReferenceHolder.
 */
package p.haeg.ads

import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONObject

class NativeAdJsonExtractor : RequestBuilder {

    override fun buildRequest(nativeAd: Any): JSONObject? {
        // Short-circuiting skips the NativeAd type check when that class cannot be found at
        // runtime; any object that is not a NativeAd also yields null.
        return if (CommonUtils.isClassAvailable("com.google.android.gms.ads.nativead.NativeAd") && nativeAd is NativeAd) {
            nativeAdToJson(nativeAd)
        } else null
    }

    fun nativeAdToJson(nativeAd: NativeAd): JSONObject? {
        return try {
            val json = JSONObject()

            val iconUri: Uri? = nativeAd.icon?.uri
            json.put("icon", iconUri)
            json.put("advertiser", nativeAd.advertiser)
            json.put("body", nativeAd.body)
            json.put("callToActionText", nativeAd.callToAction)
            json.put("headline", nativeAd.headline)
            json.put("price", nativeAd.price)
            json.put("starRating", nativeAd.starRating)
            json.put("store", nativeAd.store)

            val images = nativeAd.images
            val size = images.size
            // Images get index keys in the same object as the named fields, so two images add the
            // keys "0" and "1".
            for (i in 0 until size) {
                val imageUri = images[i].uri
                json.put(i.toString(), imageUri)
            }
            return json

        } catch (exception: Exception) {
            // Any failure is logged and gives null rather than a partly filled object.
            Logger.logException(exception)
            null
        }

    }

    override fun buildRequestWithCallback(
        nativeAd: Any,
        extractor: AdReferenceHolder<*>?
    ): JSONObject? {
        return extractor?.adObject as? JSONObject
    }
}
