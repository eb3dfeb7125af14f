/*
 * Holds two Gson-parsed network detail sets, max_adview and wv, read from the interstitial section
 * of the config JSON; each stays an empty default when its section is missing.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class InterstitialConfig(jsonObj: JSONObject?) :
    PlayerConfigSet(jsonObj, "interstitial") {

    private var maxAdViewConfig: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()
    private var wvConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()

    init {
        // Both parsers run only when the interstitial object exists; otherwise the defaults set by
        // the field initializers remain.
        jsonObj?.optJSONObject("interstitial")?.also {
            parseMaxAdViewConfig(it)
            parseWvConfig(it)
        }
    }

    fun parseMaxAdViewConfig(adConfig: JSONObject) {
        // A missing max_adview object becomes an empty string, for which Gson returns null, so the
        // field falls back to a fresh default and is never null; parseWvConfig does the same for
        // wv.
        adConfig.optJSONObject("max_adview").also { maxAdViewConfigJsonObject ->
            maxAdViewConfig = GsonBuilder().create().fromJson(
                maxAdViewConfigJsonObject?.toString() ?: "",
                RefGenericConfigAdNetworksDetails::class.java,
            ) ?: RefGenericConfigAdNetworksDetails()
        }
    }

    fun parseWvConfig(adConfig: JSONObject) {
        adConfig.optJSONObject("wv").also { wvConfigJsonObject ->
            wvConfig = GsonBuilder().create().fromJson(
                wvConfigJsonObject?.toString() ?: "",
                RefGenericConfigAdNetworksDetails::class.java,
            ) ?: RefGenericConfigAdNetworksDetails()
        }
    }

    fun getMaxAdViewConfig(): RefGenericConfigAdNetworksDetails? {
        return maxAdViewConfig
    }

    fun getWvConfig(): RefGenericConfigAdNetworksDetails? {
        return wvConfig
    }
}
