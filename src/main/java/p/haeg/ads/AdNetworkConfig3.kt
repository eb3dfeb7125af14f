package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * One format's section of the Prebid config: beside the raw, core and prebid entries of its base,
 * where the ad's WebView ("wv") and dialog ("dialog") are found, and, for a Prebid ad unit that
 * wraps a GAM ad, its GAM event handler ("e_handler") and GAM ad ("gam_ad"). A missing entry becomes
 * an empty default.
 */
open class AdNetworkConfig3(obj: JSONObject?, section: String) : AdNetworkConfigBase(obj, section) {

    /**
     * Set only by loadConfigs; reading one before it has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webViewConfig: RefGenericConfigAdNetworksDetails
    lateinit var dialogConfig: RefGenericConfigAdNetworksDetails
    lateinit var eventHandlerConfig: RefGenericConfigAdNetworksDetails
    lateinit var gamAdConfig: RefGenericConfigAdNetworksDetails

    override fun loadConfigs() {
        // The base's raw, core and prebid entries load before the four below.
        super.loadConfigs()
        webViewConfig = parseDetails("wv")
        dialogConfig = parseDetails("dialog")
        eventHandlerConfig = parseDetails("e_handler")
        gamAdConfig = parseDetails("gam_ad")
    }

    fun parseDetails(key: String): RefGenericConfigAdNetworksDetails {
        // A null section, a missing key or a non-object value (e.g. "wv": "x") all give an empty
        // details object, so the four fields are always set.
        return jsonData?.optJSONObject(key)?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
