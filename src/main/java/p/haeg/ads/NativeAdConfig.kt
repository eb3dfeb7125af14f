/*
 * Reads the "native" section of an ad network config. loadConfigs runs the base loading first,
 * then uses gson to parse "j_data" into jsonData and "l_page" into landingPage.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class NativeAdConfig(jsonObject: JSONObject?) :
    AdConfigWrapper(jsonObject, "native") {

    lateinit var jsonData: RefJsonConfigAdNetworksDetails
    lateinit var landingPage: RefStringConfigAdNetworksDetails

    override fun loadConfigs() {
        // Base configs load first so configJson reflects the native section before the sub-objects
        // are read.
        super.loadConfigs()
        loadJsonData()
        loadLandingPage()
    }

    fun loadJsonData() {
        // If configJson or the "j_data" object is missing, jsonData gets an empty default instead
        // of being left uninitialised. The same holds for landingPage with "l_page".
        val json = configJson?.optJSONObject("j_data")
        jsonData = json?.let { gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java) }
            ?: RefJsonConfigAdNetworksDetails()
    }

    fun loadLandingPage() {
        val json = configJson?.optJSONObject("l_page")
        landingPage = json?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
            ?: RefStringConfigAdNetworksDetails()
    }

}
