/*
 * Adapts a Prebid interstitial. It binds a verifier to the in-app bidding object or to the ad
 * view, and uses reflection with configured ids to find the ad's dialog and WebView
 * asynchronously. A found dialog is published on the event bus as displayed, and the WebView goes
 * to the block checker. Config comes from PrebidConfigHolder and is reloaded on reset. The
 * ForceCloseHandler listener is unregistered on destroy.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIds: PrebidMediationRefIdParams,
) :
    AdNetworkBase2(
        adNetworkParams,
        FeaturesController(
            AdConfigParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                AdFormat.INTERSTITIAL,
            )
        ), false
    ), PrebidConfig {

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Both fields are
     * therefore set before initAd below, and any override it reaches can use them.
     */
    private val playerConfigs = PrebidConfigHolder(adNetworkParams)
    private val interstitialHelper = ForceCloseHandler(adNetworkParams)

    init {
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, ExtraParams())
    }

    override fun getPlayerConfig(
        dataType: AdDataType,
        owner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigs.getPlayerConfig(dataType, owner)
    }

    /**
     * Runs the base reset first, then asks the holder to reload its config, so later getConfig
     * calls read from the reloaded holder.
     */
    override fun onReset() {
        super.onReset()
        releaseConfigs()
    }

    override fun onAdObjectReady(adObject: Any?) {
        super.onAdObjectReady(adObject)
        // The dialog class comes from Prebid's rendering module. When it is absent, only the
        // dialog search is skipped; the WebView search in onAdLoaded still runs.
        if (!CommonUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            return
        }
        // Without a dialog config there is no search. The config's md value is passed unchanged to
        // the reflective lookup.
        getConfig().adDialogConfig?.let {
            ReflectionUtils.findObjectAsync(reflectionIds.androidDialogRef, AdInterstitialDialog::class.java, adObject, it.md) { dialog ->
                if (dialog == null) {
                    Logger.logError("Can not extract Android Dialog for ${reflectionIds.androidDialogRef} with MD[${it.md}]", true)
                    return@findObjectAsync
                }
                eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
            }
        }
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // The WebView is searched for in the loaded ad view, not the ad object, and only when a
        // WebView config exists.
        getConfig().webViewConfig?.let {
            ReflectionUtils.findObjectAsync(reflectionIds.webViewRef, WebView::class.java, adView, it.md) {
                blockChecker.setWebView(it)
            }
        }
    }

    override fun bindAdData(
        adView: Any?,
        mediatorExtraData: AdInfo2
    ) {
        // The cast assumes a PrebidMetaDataExtractor; without in-app bidding the ad view itself is
        // the Prebid object.
        verifier = (adNetworkParams.inAppBidding ?: AdViewWrapper(adView)).let { inAppBidding ->
            InAppBiddingHandler(
                inAppBidding,
                adNetworkParams.metaDataExtractor as PrebidAdapterBase,
                mediatorExtraData
            )
        }
    }

    override fun onAdDestroyed() {
        // Base teardown runs before the ForceCloseHandler listener is unregistered.
        super.onAdDestroyed()
        destroyHelper()
    }

    private fun destroyHelper() {
        interstitialHelper.unregisterListener()
    }

    override fun getConfig(): AdNetworkConfig2 {
        return playerConfigs.getConfig()
    }

    private fun releaseConfigs() {
        playerConfigs.reloadConfig()
    }
}
