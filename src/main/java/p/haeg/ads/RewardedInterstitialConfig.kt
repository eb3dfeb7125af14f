/*
 * Parses the "rewardedinterstitial" section of a config JSON into a tag config, generic details
 * and two dynamic poller configs. The init block points configJson at that sub-object when it is
 * present. Then parseConfig runs the base parsing and the four loaders, and each loader falls back
 * to a default-constructed object when its key is absent.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

open class RewardedInterstitialConfig(adMobObj: JSONObject?, reflectionId: AdObjectType) : AdConfigBase(reflectionId, adMobObj, "rewardedinterstitial") {
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var genericDetails: RefGenericConfigAdNetworksDetails

    init {
        adMobObj?.let {
            // If there is no "rewardedinterstitial" object, configJson is left unchanged.
            if (it.optJSONObject("rewardedinterstitial") != null) {
                configJson = it.optJSONObject("rewardedinterstitial")
            }
        }
        parseConfig()
    }

    /**
     * Each loader reads configJson, so it must already point at the chosen section. Every lateinit
     * field gets a value here, either parsed or default.
     */
    final override fun parseConfig() {
        super.parseConfig()
        loadTagDetails()
        loadGenericDetails()
        loadActivityPoller()
        loadExoplayerPoller()
    }

    fun loadActivityPoller() {
        // The keys "adpc" and "epdpc" fill activityDynamicPoller and exoplayerDynamicPoller. A
        // missing or non-object value gives a default instance.
        val tag = configJson.optJSONObject("adpc")
        if (tag != null) {
            activityDynamicPoller =
                gson.fromJson(tag.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } else {
            activityDynamicPoller = RefDynamicPollerConfigAdNetworksDetails()
        }
    }

    fun loadExoplayerPoller() {
        val tag = configJson.optJSONObject("epdpc")
        if (tag != null) {
            exoplayerDynamicPoller =
                gson.fromJson(tag.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } else {
            exoplayerDynamicPoller = RefDynamicPollerConfigAdNetworksDetails()

        }
    }

    fun loadGenericDetails() {
        val generic = configJson.optJSONObject("obj")
        genericDetails = (if (generic != null) {
            gson.fromJson(generic.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } else {
            null
        }) ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadTagDetails() {
        val tag = configJson.optJSONObject("tag")
        // Same pattern as the generic details: a missing "tag" object or a null parse gives a
        // default tagConfig.
        tagConfig = (if (tag != null) {
            gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } else {
            null
        }) ?: RefJsonConfigAdNetworksDetails()
    }
}
