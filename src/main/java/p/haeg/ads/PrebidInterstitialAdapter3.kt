/*
 * Handles a Prebid interstitial VAST ad. The base class is built with PREBID, INTERSTITIAL and an
 * activity class name for FeaturesController. Config and player-config lookups are delegated to a
 * PrebidConfigHolder built from the same params. Construction starts loading the content at once.
 * onAdLoaded then searches the ad view for a WebView and passes it to the verification session.
 * bindAdContent sets adHandler only when in-app bidding data exists, and onAdObjectReady publishes
 * the display events and binds that handler to the activity.
 */
package p.haeg.ads

import android.app.Activity
import android.webkit.WebView

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter3(adNetworkParams: AdNetworkParams) :
    AdNetworkVastHandler(adNetworkParams, FeaturesController(AdConfigParams(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        AdSdk.PREBID,
        AdFormat.INTERSTITIAL, "com.google.android.gms.ads.AdActivity"
    ))),
    PrebidConfig {

    /**
     * This is declared above the init block, so Kotlin initializes it before loadAdContent runs.
     */
    private val prebidConfig: PrebidConfigHolder = PrebidConfigHolder(adNetworkParams)

    init {
        loadAdContent(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return prebidConfig.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        reloadConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // This value is returned unconditionally, whatever the ad's state.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adView: Any?) {
        // The base class gets the ad resolved from adNetworkParams, while the adView argument is
        // still the root searched for the WebView.
        super.onAdLoaded(AdDataReader.resolvePrebidFromParams(adNetworkParams))
        // The session is read into a local now, so the async callback uses the session current at
        // load time.
        val webViewHandlerCallBack = verificationSession;
        // Without a webViewConfig no search runs and no WebView reaches the session.
        getConfig().webViewConfig?.let {
            ReflectionUtils.findObjectAsync(
                AdObjectType.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                adView,
                it.vastMD
            ) { webView ->
                webViewHandlerCallBack.setWebView(webView)
            }
        }
    }


    override fun bindAdContent(ad: Any?, mext: AdInfo2?) {
        // A null inAppBidding sets adHandler to null, replacing any earlier handler. The cast
        // requires metaDataExtractor to be a PrebidAdapterBase, or it throws.
        adHandler = adNetworkParams.inAppBidding?.let {
            InAppBiddingHandler(
                it,
                adNetworkParams.metaDataExtractor as PrebidAdapterBase,
                mext,
                AdType.INTERSTITIAL_VAST
            )
        }
    }

    override fun onAdObjectReady(ad: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, ad)
        // The ad object itself is used when it is an Activity; otherwise the tracker's current
        // activity is used, which may be null.
        val activity = (ad as? Activity) ?: ActivityTracker.getCurrentActivity()
        adHandler?.bindActivity(activity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }


    override fun getConfig(): AdNetworkConfig2 {
        return prebidConfig.getConfig()
    }

    override fun reloadConfig() {
        prebidConfig.reloadConfig()
    }
}
