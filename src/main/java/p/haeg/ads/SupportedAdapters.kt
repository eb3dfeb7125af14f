/*
 * Parses a JSON map of SDK names to version lists with Gson. For each SDK that also appears in
 * integratedAdapters, it keeps an AdapterVersionInfo built with the app's current adapter version.
 * Parsing runs once in init and the getters expose the results. Equality and hashing use only the
 * two constructor inputs.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap
import org.json.JSONObject
import java.util.TreeMap

/**
 * [SupportedAdapters] is intended to store adapters inside of the SDK
 * Also these adapters version checking.
 * @param jsonOfVersions is the map of adapter versions
 * @param integratedAdapters is the map of integrated adapters
 * */
internal class SupportedAdapters(
    private val jsonOfVersions: JSONObject?,
    private val integratedAdapters: TreeMap<AdSdk, String>,
) {
    // map of integrated and supported adapter versions
    private var supportedVersions: Map<AdSdk, AdapterVersionInfo> = emptyMap()
    /**
     * This class only hands the map to each AdapterVersionInfo and returns it from
     * getAdapterInfos; it never adds entries itself.
     */
    private var adapterInfos: MutableMap<AdSdk, AdSdkVersionInfo> = mutableMapOf()

    init {
        // Null or empty JSON leaves both maps empty.
        if (jsonOfVersions != null && jsonOfVersions.length() > 0) {
            val gson: Gson = GsonBuilder().create()
            // The generic cast is unchecked at runtime, so entries of a different shape fail only
            // when they are used.
            val versions: LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, String>>> =
                gson.fromJson(jsonOfVersions.toString(), LinkedTreeMap::class.java)
                        as LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, String>>>

            parseVersions(jsonVersionMap = versions)
        }
    }

    fun getAdapterInfos(): Map<AdSdk, AdSdkVersionInfo> {
        return adapterInfos
    }

    fun getSupportedVersions(): Map<AdSdk, AdapterVersionInfo> = supportedVersions

    private fun parseVersions(jsonVersionMap: LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, String>>>) {
        val map = mutableMapOf<AdSdk, AdapterVersionInfo>()
        // Sorting by SDK name makes the AdapterVersionInfo objects get built in name order.
        jsonVersionMap.toSortedMap().forEach { (sdkName, versions) ->
            val adSdk = AdSdk.valueFrom(sdkName)
            // SDKs with versions listed but no integrated adapter are skipped.
            integratedAdapters[adSdk]?.let { currentAdapterVersion ->
                map[adSdk] = AdapterVersionInfo(sdkName, adSdk, currentAdapterVersion, versions, adapterInfos)
            }
        }
        // The result is re-sorted by AdSdk's natural order.
        supportedVersions = map.toSortedMap()
    }

    override fun toString(): String {
        return "SupportedAdapters(" +
                "jsonOfVersions=$jsonOfVersions, " +
                "integratedAdapters=$integratedAdapters)"
    }

    /**
     * The derived maps are not compared, so two instances built from equal inputs are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SupportedAdapters) return false
        if (jsonOfVersions != other.jsonOfVersions) return false
        if (integratedAdapters != other.integratedAdapters) return false
        return true
    }

    override fun hashCode(): Int {
        var result = jsonOfVersions?.hashCode() ?: 0
        result = 31 * result + integratedAdapters.hashCode()
        return result
    }

}
