package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Pangle interstitial config; "urls" gives the depth of the ad's URL search.
 */
class PangleAdapter(obj: JSONObject?) : AdConfigWrapper(obj, "interstitial") {

    lateinit var jsonAdDetails: RefGenericConfigAdNetworksDetails

    override fun loadConfigs() {
        super.loadConfigs()
        // lateinit: reading jsonAdDetails before loadConfigs() has run throws.
        jsonAdDetails = parse("urls", RefGenericConfigAdNetworksDetails::class.java)
    }
}
