/*
 * Resolves a player configuration once, at construction, from the ad object registered for the SDK
 * and format. The default RefPlayerConfigBase is kept when that object is missing, is not a
 * PlayerConfigSet, returns null or throws.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

internal abstract class PlayerConfigHolder(playerParams: PlayerParams) {

    var playerConfig: RefPlayerConfigBase = RefPlayerConfigBase()

    init {
        try {
            (AdNetworkManager.getInstance()
                .getAdObject(playerParams.adSdk, playerParams.adFormat) as? PlayerConfigSet)
                ?.getPlayerConfig(
                    playerParams.adDataType,
                    playerParams.playerConfigOwner
                )?.let { playerConfig = it }
        } catch (ex: Exception) {
            // The exception is swallowed so that construction still succeeds with the default
            // config.
            Logger.ignoreException(ex)
        }
    }

}
