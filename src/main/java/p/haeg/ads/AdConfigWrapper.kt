package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * One format's section of the Pangle config: the ad object inside a mediation ("ad_obj"), the ad's
 * data ("data"), its creative id ("crid") and the second data structure ("data_2"). A
 * missing entry becomes an empty default.
 */
open class AdConfigWrapper(obj: JSONObject?, section: String) : PlayerConfigSet(obj, section) {

    val gson: Gson = GsonBuilder().create()

    /**
     * The format's section, or an empty object when the config has none.
     */
    var configJson: JSONObject? = obj?.optJSONObject(section) ?: JSONObject()

    lateinit var genericConfig: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefStringConfigAdNetworksDetails
    lateinit var secondaryData: PangleRawDataDetails

    /**
     * gson and configJson are declared above this block, so both are set before refresh reads
     * them.
     */
    init {
        // Runs last in the base init, so overrides must not rely on their own initializers.
        refresh()
    }

    /**
     * Parses the section again.
     */
    open fun refresh() {
        loadConfigs()
    }

    open fun loadConfigs() {
        // Each entry is parsed on its own, so one missing entry does not affect the others.
        genericConfig = parse("ad_obj", RefGenericConfigAdNetworksDetails::class.java)
        data = parse("data", RefStringConfigAdNetworksDetails::class.java)
        creativeId = parse("crid", RefStringConfigAdNetworksDetails::class.java)
        secondaryData = parse("data_2", PangleRawDataDetails::class.java)
    }

    fun <T : RefGenericConfigAdNetworksDetails> parse(key: String, type: Class<T>): T {
        // A missing entry gives a new instance from the type's no-arg constructor. A type without
        // one makes this throw.
        return configJson?.optJSONObject(key)?.let { gson.fromJson(it.toString(), type) }
            ?: type.getDeclaredConstructor().newInstance()
    }
}
