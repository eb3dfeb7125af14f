/*
 * Rewarded config wrapper that, on each refresh, parses its urls section into
 * RefGenericConfigAdNetworksDetails.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class PangleRewardedConfig(obj: JSONObject?): AdConfigWrapper(obj,"rewarded") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun refresh() {
        super.refresh()
        parseUrls()
    }

    fun parseUrls() {
        val jsonObject = configJson
        val jsonUrls = jsonObject?.optJSONObject("urls")
        // When the config or its urls object is missing, an empty default is stored, so urls is
        // set after any parseUrls call.
        val urls = if (jsonObject != null && jsonUrls != null){
            gson.fromJson(jsonUrls.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } else null
        this.urls = urls ?: RefGenericConfigAdNetworksDetails()
    }
}
