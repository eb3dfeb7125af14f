/*
 * Fetches the PrebidConfig registered for the mediator's SDK and format at construction and on
 * reload, and returns empty defaults when it holds none.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

class PrebidConfigHolder(private val adNetworkParams: AdNetworkParams): PrebidConfig {

    private var config: PrebidConfig? = null

    init {
        loadConfig()
    }

    fun reloadConfig() {
        loadConfig()
    }

    /**
     * The registered object must implement PrebidConfig; the plain cast throws otherwise,
     * including on null.
     */
    fun loadConfig() {
        config = AdNetworkManager.getInstance().getAdObject(
            adNetworkParams.mediatorExtraData.getAdSdk(),
            adNetworkParams.mediatorExtraData.getAdFormat()
        ) as PrebidConfig
    }

    /**
     * Both getters fall back to fresh empty objects, so callers never get null.
     */
    override fun getConfig(): AdNetworkConfig2 {
        return config?.getConfig() ?: AdNetworkConfig2()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return config?.getPlayerConfig(
            adDataType,
            playerConfigOwner
        ) ?: RefPlayerConfigBase()
    }

}
