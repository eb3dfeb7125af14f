/*
 * Builds a POST request that reports a list of AbNormalAd records to a server. createAdRequest
 * combines buildUrl, buildBody and the inherited responseListener into a ServerRequest and adds a
 * JSON content-type header. buildBody serializes the list with Gson through getSerializer, which
 * strips null fields from each element, then wraps the array with key, client version and user
 * agent from ApiKeyHolder. The URL is assembled from two configuration strings, each with a
 * fallback.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

class AbNormalAdsRequest<T>(
    val abnormalAds: List<AbNormalAd>
) :
    BaseConfigLoader<T>(null) {

    override fun createAdRequest(): ServerRequest<T> {
        val request = ServerRequest<T>(
            HttpMethod.POST,
            buildUrl(),
            buildBody(),
            responseListener,
        )

        val headers = hashMapOf(
            "Content-type" to "application/json",
        )
        request.addHeaders(headers, false)

        return request
    }

    override fun isReady(): Boolean {
        // Always returns false for this request type.
        return false
    }

    override fun getAdClass(): Class<T>? {
        return adClass
    }

    /**
     * Serializes the list through the context, then removes every entry whose value is JSON null
     * from each element object, so absent fields are left out of the body rather than sent as
     * null. asJsonArray and asJsonObject throw if the output is not an array of objects.
     */
    fun getSerializer(): JsonSerializer<List<AbNormalAd>> =
        JsonSerializer { list, _, context ->
            context.serialize(list).also { jsonElement ->
                jsonElement.asJsonArray.forEach {
                    it.asJsonObject.entrySet().removeAll { entry -> entry.value.isJsonNull }
                }
            }
        }

    fun buildBody(): JSONObject {
        val jsonAds = getSerializer().run {
            // The TypeToken keeps the element type, so Gson serializes the list as
            // List<AbNormalAd> instead of relying on the runtime class.
            val type: Type = object : TypeToken<List<AbNormalAd>>() {}.type
            val gson: Gson = GsonBuilder()
                .registerTypeAdapter(List::class.java, this)
                .create()
            gson.toJsonTree(abnormalAds, type)
        }

        return JSONObject().apply {
            put("key", ApiKeyHolder.instance.apiKey)
            put("client_ver", ApiKeyHolder.instance.clientVersion)
            put("ua", ApiKeyHolder.instance.userAgent)
            put("sdk_ver", "2.15.1")
            put("platform", "android-sdk")
            put("schema_ver", "1.0.2")
            // The Gson tree is written to a string and reparsed into an org.json JSONArray because
            // JSONObject cannot hold Gson elements directly.
            put("abnormal_ads", JSONArray(jsonAds.toString()))
        }
    }

    fun buildUrl(): String {
        // The result is "https:" + apiUrl + endpoint with no separators added, so apiUrl must
        // start with "//" and end with "/", and endpoint must not begin with "/".
        val apiUrl = SdkConfigHolder.blockListManager.getString("apiUrl", "//gateway.example/api/")
        val endpoint =
            SdkConfigHolder.blockListManager.getString("abnormalEndpoint", "v2/sdkabn")
        return ("https:" + apiUrl + endpoint)
    }
}
