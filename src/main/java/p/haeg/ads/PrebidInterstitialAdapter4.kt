/*
 * Verifies Prebid interstitial ads by reaching into the rendered ad through reflection. On
 * construction it fetches the interstitial config and sets up the ad. Once the ad loads, it finds
 * the MRAID WebView and gives it to blockChecker. Once the ad object is ready, it finds the
 * interstitial dialog and publishes it on the event bus. Reset fetches the config again, and
 * destroy unregisters the force-close listener.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdapter4(
    adNetworkParams: AdNetworkParams,
) : AdNetworkBase2(
    adNetworkParams,
    FeaturesController(
        AdConfigParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL
        )
    ), false
) {

    var adConfig: InterstitialJsonConfig? = null

    val forceCloseHandler = ForceCloseHandler(adNetworkParams)

    init {
        // The config is loaded before initAd, so adConfig is already set when initAd runs with the
        // ad from the params.
        loadAdConfig()
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, ExtraParams())
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        verifier =
            InAppBiddingHandler(AdViewWrapper(adView), (adNetworkParams.metaDataExtractor as PrebidAdapterBase), mediatorExtraData)
    }

    override fun onReset() {
        super.onReset()
        loadAdConfig()
    }

    fun loadAdConfig() {
        // The non-null cast throws if the manager returns null or an object that is not an
        // InterstitialJsonConfig.
        adConfig =
            AdNetworkManager.getInstance()
                .getAdObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialJsonConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

		// With no webViewConfig the WebView is never hooked and blockChecker is never given one.
		adConfig?.webViewConfig?.let { webViewConfig ->
			ReflectionUtils.findObjectAsync(
				AdObjectType.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
				WebView::class.java,
				adNetworkView,
				webViewConfig.md
			) {
				blockChecker.setWebView(it)
			}
		}
    }

    override fun onAdObjectReady(view: Any?) {
        super.onAdObjectReady(view)
		// Checked by name so the dialog class is only touched when the Prebid rendering module is present
		if (CommonUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
			adConfig?.dialogConfig?.let { dialogConfig ->
				ReflectionUtils.findObjectAsync(
					AdObjectType.PREBID_INTERSTITIAL_MRAID_DIALOG,
					AdInterstitialDialog::class.java,
					view,
					dialogConfig.md
				) { adDialog ->
					onDialogDisplayed(adDialog)
				}
			}
		}

    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        refreshVerifier()
    }

    fun refreshVerifier() {
        forceCloseHandler.unregisterListener()
    }

    private fun onDialogDisplayed(adDialog: AdInterstitialDialog?) {
        adDialog ?: return
        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, adDialog)
    }
}
