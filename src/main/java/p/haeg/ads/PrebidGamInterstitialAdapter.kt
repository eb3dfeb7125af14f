/*
 * Adapts a prebid interstitial shown through the Google ad activity, with features keyed to
 * PREBID, INTERSTITIAL and that activity's class name. Config and player config are delegated to a
 * PrebidConfigHolder; reloadConfig refreshes both the base and the holder, and onReset triggers
 * it. On load, if the config has webview details, the MRAID WebView is looked up asynchronously
 * and given to the block checker. bindAdData creates an InAppBiddingHandler verifier when in-app
 * bidding is present. onAdObjectReady binds that verifier to the shown activity and publishes
 * ON_AD_ACTIVITY_DISPLAYED.
 */
package p.haeg.ads

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidGamInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : AdNetworkBase2(
    adNetworkParams,
    FeaturesController(
        AdConfigParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL,
            "com.google.android.gms.ads.AdActivity"
        )
    ),
    false
), PrebidConfig {

    private val configProvider =
        PrebidConfigHolder(
            adNetworkParams
        )

    init {
        // configProvider is initialised above this block, so it already exists when initAd runs
        // during construction.
        initAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return configProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun getConfig(): AdNetworkConfig2 {
        return configProvider.getConfig()
    }

    override fun reloadConfig() {
        super.reloadConfig()
        configProvider.reloadConfig()
    }

    override fun onReset() {
        super.onReset()
        // After the base reset, both the base config and the holder config are reloaded.
        reloadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without webview details in the config, no WebView search is started.
        getConfig().webViewConfig?.let { details ->
            // the callback holds the checker itself, not the adapter
            val checker = blockChecker
            ReflectionUtils.findObjectAsync(
                AdObjectType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.md
            ) { webView ->
                (webView as? WebView)?.let { checker.webView = it }
            }
        }
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        // The verifier is null when there is no in-app bidding object. The extractor must be a
        // PrebidAdapterBase, or the cast throws.
        verifier =
            adNetworkParams.inAppBidding?.let { inAppBidding ->
                InAppBiddingHandler(
                    inAppBidding,
                    adNetworkParams.metaDataExtractor as PrebidAdapterBase,
                    mediatorExtraData
                )
            }
    }

    override fun onAdObjectReady(view: Any?) {
        super.onAdObjectReady(view)
        // When the view passed in is not an Activity, the activity currently being tracked is used
        // instead.
        val activity = view as? Activity ?: ActivityTracker.getCurrentActivity()
        // bindAdData must have created a verifier before this point, otherwise the non-null
        // assertion throws.
        verifier!!.bindActivity(activity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

}
