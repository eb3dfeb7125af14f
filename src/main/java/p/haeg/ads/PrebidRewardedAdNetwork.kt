/*
 * Handles a Prebid rewarded VAST ad. The superclass gets a FeaturesController whose ExoPlayerMuter
 * targets the rewarded VAST ExoPlayer. Construction loads the Prebid AdConfig and then the ad
 * content, and bindAdContent sets an InAppBiddingHandler. After loading, the config's
 * webViewConfig drives a search for the ad WebView, which goes to verificationSession. At display,
 * its dialogConfig drives a search for the InterstitialVideo dialog, which is announced on the
 * event bus.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidRewardedAdNetwork(adNetworkParams: AdNetworkParams) : AdNetworkVastHandler(
    adNetworkParams,
    FeaturesController(
        AdConfigParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            adFormat = AdFormat.REWARDED,
            playerRequest = ExoPlayerMuter(
                PlayerParams(
                    adSdk = AdSdk.PREBID,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.PREBID_REWARDED_VAST_EXOPLAYER,
                )
            )
        )
    )
) {

    /**
     * Declared above init, so its null initializer does not overwrite the config that init loads.
     */
    private var prebidConfig: AdConfig? = null

    // Stops the ad's player once the ad is blocked.
    private val playerBlocker = PrebidPlayerBlocker(adNetworkParams.eventBus, PlayerParams(adSdk = AdSdk.PREBID, adFormat = AdFormat.REWARDED, adDataType = AdDataType.VAST, coroutineScope = adNetworkParams.scope, reflectionId = AdObjectType.PREBID_REWARDED_VAST_EXOPLAYER))

    init {
        loadPrebidConfig()
        loadAdContent(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAdContent(adView: Any?, mediatorExtraData: AdInfo2?) {
        // The view is wrapped as is, and mediatorExtraData may be null here.
        adHandler = InAppBiddingHandler(
            AdViewWrapper(adView),
            PrebidMetaDataExtractor(adNetworkParams),
            mediatorExtraData,
            AdType.REWARDED_AD_VAST
        )
    }

    override fun onReset() {
        super.onReset()
        loadPrebidConfig()
    }

    private fun loadPrebidConfig() {
        // The cast requires an AdConfig for Prebid rewarded; any other result, null included,
        // throws.
        prebidConfig =
            AdNetworkManager.getInstance().getAdObject(AdSdk.PREBID, AdFormat.REWARDED)
                    as AdConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        prebidConfig?.webViewConfig?.run {
            // Searches adNetworkView for the WebView registered under the rewarded VAST WebView
            // id, using the config's vastMD, and hands the result to the verification session.
            ReflectionUtils.findObjectAsync(
                AdObjectType.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                vastMD
            ) {
                verificationSession.setWebView(it)
            }
        }
    }

    override fun onAdObjectReady(view: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)
        // The name check guards the InterstitialVideo class reference below, which cannot resolve
        // when the Prebid rendering library is absent.
        if (CommonUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            prebidConfig?.dialogConfig?.run {
                ReflectionUtils.findObjectAsync(
                    AdObjectType.PREBID_REWARDED_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    view,
                    vastMD,
                    ResponseCallback { dialog ->
                        if (dialog == null) return@ResponseCallback
                        // Player data is announced before the dialog itself.
                        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, dialog)
                        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
                    },
                )
            }
        }
    }

    /**
     * Callers never wait on verification for this network.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }
}
