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
            adNetworkParams.getEventBus(),
            adNetworkParams.getScope(),
            AdSdk.PREBID,
            AdFormat.BANNER,
        )
    ),
    false
), PrebidConfig {

    /**
     * The config is loaded here when the object is built and reloaded on every reset.
     */
    private val prebidConfigHolder = PrebidConfigHolder(adNetworkParams)

    init {
        setupAdapter(
            adNetworkParams.getLoadedAd(),
            adNetworkParams.getMediatorExtraData(),
            null,
            AdapterSetupOptions()
        )
    }

    override fun onReset() {
        super.onReset()
        reloadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // WebView lookup by reflection is done only when the config has details, and the result is
        // passed on as a WebView.
        getConfig().details?.let { config ->
            runWithReflection(
                reflectionMethod = reflectionIdParams.webViewRef,
                returnType = WebView::class.java,
                callObject = adNetworkView,
                adNetworkParams = config.md,
            ) {
                webViewCallback.onWebView(it as WebView)
            }
        }
    }

    override fun attachAdView(adView: Any?, mediatorExtraData: AdInfo2?) {
        // The bidding handler exists only when the params carry in-app bidding data, and the ad
        // view itself is not used.
        inAppBiddingHandler = getAdNetworkParams().getInAppBidding()?.let {
            InAppBiddingHandler(
                it,
                InAppBiddingListener(getAdNetworkParams()),
                mediatorExtraData
            )
        }
    }

    //region Prebid Config
    override fun getConfig(): AdNetworkConfig2 {
        return prebidConfigHolder.config
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidConfigHolder.getPlayerConfig(adDataType,playerConfigOwner)
    }

    fun reloadConfig() {
        prebidConfigHolder.reloadConfig()
    }
    //endregion
}
