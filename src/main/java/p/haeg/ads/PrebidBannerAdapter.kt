/*
 * Prebid banner adapter built on AdNetworkBase2, with a FeaturesController for PREBID and BANNER.
 * It sends getConfig and getPlayerConfig to a PrebidConfigHolder. It initializes the ad from the
 * params at construction. On load it searches the ad view for a MRAID WebView, and it binds an
 * InAppBiddingHandler as the verifier. On destroy it reloads the Prebid config.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase2(adNetworkParams,  FeaturesController(AdConfigParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID, AdFormat.BANNER)), false), PrebidConfig {

    /**
     * Kotlin runs property initializers and init blocks in source order, so this helper is already
     * set when initAd runs below.
     */
    private val prebidHelper = PrebidConfigHolder(adNetworkParams)

    init {
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, ExtraParams())
    }

    override fun getPlayerConfig(adDataType: AdDataType, owner: PlayerConfigOwner): RefPlayerConfigBase {
        return prebidHelper.getPlayerConfig(adDataType, owner)
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        // The base teardown runs before the Prebid config is reloaded.
        releasePrebid()
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // The WebView search runs only when a WebView config exists; a found view goes to
        // blockChecker.
        getConfig().webViewConfig
            ?.let { config ->
                ReflectionUtils.findObjectAsync(AdObjectType.PREBID_GAM_BANNER_MRAID_WEBVIEW, WebView::class.java, adView, config.md) { blockChecker.setWebView(it) }
            }
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        // The cast assumes the params carry a Prebid extractor; without in-app bidding the ad view
        // itself is the Prebid object.
        verifier = (adNetworkParams.inAppBidding ?: AdViewWrapper(adView)).let { InAppBiddingHandler(it, adNetworkParams.metaDataExtractor as PrebidAdapterBase, mediatorExtraData) }
    }

    override fun getConfig(): AdNetworkConfig2 {
        return prebidHelper.getConfig()
    }

    fun releasePrebid(){
        prebidHelper.reloadConfig()
    }

}
