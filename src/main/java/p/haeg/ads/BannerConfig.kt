/*
 * Parses the banner section of an ad network JSON config into three Gson-decoded detail objects:
 * data, creative id and web view. The constructor narrows the input to its sub-object keyed by
 * getAdFormat() when that key exists, then parses all three. A missing object or key yields a
 * default-constructed details instance, so every lateinit field is assigned once construction
 * ends.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

internal class BannerConfig(obj: JSONObject?) : PlayerConfigSet(obj, "banner") {
    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails
    private val gson: Gson = GsonBuilder().create()

    /**
     * Starts empty so that a null obj or an absent format key still parses to defaults. It becomes
     * null if the key holds a non-object, and the parsers' safe calls absorb that case.
     */
    private var json: JSONObject? = JSONObject()

    init {
        obj?.let {
            if (it.has(getAdFormat())) {
                val formatSpecific = it.optJSONObject(getAdFormat())
                json = formatSpecific
            }
        }

        parseAll()
    }

    private fun parseData() {
        data = json?.optJSONObject("data")?.let {
            gson.fromJson(
                it.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        } ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseCreativeId() {
        creativeId = json?.optJSONObject("crid")?.let {
            gson.fromJson(
                it.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        } ?: RefJsonConfigAdNetworksDetails()
    }

    /**
     * Must run from init, because reading any of the lateinit fields before it would throw.
     */
    private fun parseAll() {
        parseData()
        parseCreativeId()
        parseWebView()
    }

    private fun parseWebView() {
        webView = json?.optJSONObject("wv")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
