/*
 * Handles a Prebid rewarded VAST ad. The constructor builds a features controller with an
 * ExoPlayer muter for the rewarded format, and init loads the ad content immediately. On load, the
 * ad view is searched by reflection for a WebView, which goes to the verification session. On
 * display, consumption is tracked and ON_AD_DISPLAYED is published. If Prebid's InterstitialVideo
 * class exists, its dialog is then searched for, and player-data-ready and dialog-displayed events
 * are published. Config comes from a PrebidConfigHolder that is reloaded when the ad is destroyed.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidRewardedAd(
    adNetworkParams: AdNetworkParams,
    val reflectionIds: PrebidMediationRefIdParams,
) :
    AdNetworkVastHandler(
        adNetworkParams,
        FeaturesController(
            AdConfigParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                AdFormat.REWARDED,
                playerRequest = ExoPlayerMuter(
                    PlayerParams(
                        adNetworkParams.mediatorExtraData.adSdk,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        reflectionIds.exoPlayerRef,
                        playerConfigOwner = PlayerConfigOwner.PREBID,
                    )
                ),
            )
        ),
    ), PrebidConfig {

    /**
     * Kotlin runs initializers in declaration order, so this holder is already set when the init
     * block below calls loadAdContent.
     */
    private val playerConfigs = PrebidConfigHolder(adNetworkParams)

    override fun getConfig(): AdNetworkConfig2 =
        playerConfigs.getConfig()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase {
        return playerConfigs.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        loadAdContent(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdObjectReady(view: Any?) {
        // Consumption is recorded before the displayed event is published.
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)
        // The class check keeps InterstitialVideo::class.java from being loaded when Prebid's
        // rendering classes are absent.
        if (CommonUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Without a dialog config, no dialog search runs and no player or dialog event
            // follows.
            getConfig().adDialogConfig?.let { vastPlayerConfig ->
                ReflectionUtils.findObjectAsync(
                    reflectionIds.androidDialogRef,
                    InterstitialVideo::class.java,
                    view,
                    vastPlayerConfig.vastMD
                ) {
                    handleVideoReady(this, vastPlayerConfig, it)
                }
            }
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The superclass handling runs first. Without a webView config, the verification session
        // gets no WebView.
        getConfig().webViewConfig?.let { vpaidWebView ->
            ReflectionUtils.findObjectAsync(
                reflectionIds.webViewRef,
                WebView::class.java,
                adNetworkView,
                vpaidWebView.vastMD
            ) { verificationSession.setWebView(it) }
        }
    }

    override fun bindAdContent(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Without in-app bidding data, adHandler becomes null.
        adHandler = adNetworkParams.inAppBidding?.let {
            InAppBiddingHandler(
                it,
                AdViewMetaExtractor(adNetworkParams),
                mediatorExtraData,
                AdType.REWARDED_AD_VAST
            )
        }
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        // The config holder is reloaded after the superclass has handled destruction.
        releaseResources()
    }

    fun releaseResources() {
        playerConfigs.reloadConfig()
    }

    companion object {
        private fun handleVideoReady(
            rewardedAd: PrebidRewardedAd,
            vastPlayerConfig: RefGenericConfigAdNetworksDetails,
            interstitialVideo: InterstitialVideo?,
        ) {
            // A failed search only logs, and neither event is published.
            if (interstitialVideo == null) {
                Logger.error("Can not extract Android Dialog for ${rewardedAd.reflectionIds.androidDialogRef} with MD[${vastPlayerConfig.vastMD}]", true)
                return
            }

            // Player-data-ready is always published before dialog-displayed, and both carry the
            // same InterstitialVideo.
            rewardedAd.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, interstitialVideo)
            rewardedAd.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, interstitialVideo)
        }

    }
}
