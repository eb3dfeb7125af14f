/*
 * Config source for Prebid networks, giving the network config and a player config chosen by data
 * type and owner.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

interface PrebidConfig {

    fun getConfig(): AdNetworkConfig2?

    fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase?
}
