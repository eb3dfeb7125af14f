/*
 * Builds per-owner player configs for one ad format from the JSON at confJson[adFormat].player and
 * resolves them by owner and ad data type. A player object whose only key is "base" is parsed
 * whole into a single entry keyed "none". Otherwise each key is parsed into its own entry. A parse
 * error is logged and keeps whatever entries were stored before it.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerConfigSet(confJson: JSONObject?, private val adFormat: String?) {

    fun getAdFormat(): String? {
        return adFormat
    }

    /**
     * A linked map keeps insertion order, so "first" in getPlayerConfig means the first key in the
     * JSON.
     */
    private var playerConfigs: MutableMap<String, RefPlayerConfigAdNetworksDetails> = linkedMapOf()

    init {
        confJson?.optJSONObject(adFormat)?.optJSONObject("player")?.let {
            try {
                val configKeys = it.keys().asSequence().toList()
                if (configKeys.size == 1 && configKeys.contains("base")) {
                    playerConfigs["none"] = parseDetails(it)
                } else {
                    for (key in it.keys()) {
                        playerConfigs[key] = parseDetails(it.optJSONObject(key))
                    }
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    fun getPlayerConfig(adDataType: AdDataType, owner: PlayerConfigOwner): RefPlayerConfigBase {
        return (
                if (playerConfigs.containsKey(owner.configName)) {
                    playerConfigs[owner.configName]?.getPlayerConfig(adDataType)
                } else {
                    // Example: with keys "ad" and "other" and an owner named "x", the "ad" entry
                    // is used. An empty map yields a default RefPlayerConfigBase.
                    playerConfigs.values.firstOrNull()?.getPlayerConfig(adDataType)
                }
                ) ?: RefPlayerConfigBase()
    }

    fun getAdPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase {
        return getPlayerConfig(adDataType, PlayerConfigOwner.AD)
    }

    @Throws(IllegalAccessException::class)
    fun parseDetails(playerJsonDetails: JSONObject?): RefPlayerConfigAdNetworksDetails {
        val playerConfig = Gson().fromJson(
            playerJsonDetails?.toString(),
            RefPlayerConfigAdNetworksDetails::class.java
        )
        // setup runs on each parsed config before it is stored.
        playerConfig?.setup()
        return playerConfig
    }
}
