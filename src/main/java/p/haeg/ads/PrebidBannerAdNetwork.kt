/*
 * Banner network for Prebid that reads its network and player config through a PrebidConfigHolder.
 * It sets an in-app bidding verifier when bidding data exists, and after load it finds the ad's
 * WebView by reflection for the block checker. A reset reloads both the inherited config and the
 * holder's config.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * PrebidBannerAdNetwork is responsible for handling banner ad networks.
 */
class PrebidBannerAdNetwork(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : AdNetworkBase2(
    adNetworkParams,
    FeaturesController(
        AdConfigParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.BANNER,
        )
    ),
    false
), PrebidConfig {

    /**
     * Declared before the init block, so the holder has loaded its config by the time initAd runs,
     * since Kotlin runs property initializers and init blocks in source order.
     */
    private val prebidConfigHolder = PrebidConfigHolder(adNetworkParams)

    init {
        initAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            ExtraParams()
        )
    }

    override fun onReset() {
        super.onReset()
        reloadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView lookup runs only when the config carries a webViewConfig; it searches the
        // loaded view asynchronously, using the reflection id and the config's md.
        getConfig().webViewConfig?.let { config ->
            ReflectionUtils.findObjectAsync(
                reflectionIdParams.webViewRef,
                WebView::class.java,
                adNetworkView,
                config.md,
            ) {
                blockChecker.setWebView(it)
            }
        }
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Without in-app bidding params the verifier is set to null.
        verifier = adNetworkParams.inAppBidding?.let {
            InAppBiddingHandler(
                it,
                PrebidMetaDataExtractor(adNetworkParams),
                mediatorExtraData
            )
        }
    }

    //region Prebid Config
    override fun getConfig(): AdNetworkConfig2 {
        return prebidConfigHolder.getConfig()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidConfigHolder.getPlayerConfig(adDataType,playerConfigOwner)
    }

    override fun reloadConfig() {
        super.reloadConfig()
        prebidConfigHolder.reloadConfig()
    }
    //endregion
}
