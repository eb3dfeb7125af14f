/*
 * Processes a Pangle interstitial whose ad data arrives as JSON. Construction loads the
 * PangleAdapter config and calls processAd, and bindAdData turns the mediator data into the
 * adSource request that extractJson and onAdObjectReady read. At display, onAdObjectReady binds
 * the ad's activity to adSource, publishes display events on the event bus and gives the
 * activity's WebView to blockDetector. extractAdData's URL check uses that same WebView. onReset
 * reloads the config so later binds see the current one.
 */
package p.haeg.ads

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleInterstitialJsonAdNetwork(
    adNetworkParams: AdNetworkParams,
) : AdNetworkBase(
    adNetworkParams,
    createNetworkParams(adNetworkParams),
) {

    /**
     * Declared above the init block, so its null initializer runs before init assigns the loaded
     * config.
     */
    private var pangleConfig: PangleAdapter? = null

    companion object {

        /**
         * Fully qualified class names of the Pangle full-screen activities, passed on as
         * activityClassNames.
         */
        private fun getUrlList(): List<String> = listOf(
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
        )

        /**
         * Lives in the companion because it is called in the superclass constructor arguments,
         * before any instance member exists.
         */
        private fun createNetworkParams(
            adNetworkParams: AdNetworkParams,
        ): FeaturesController {
            return FeaturesController(
                AdConfigParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.INTERSTITIAL,
                    activityClassNames = getUrlList(),
                    playerRequest = createPlayerParams(adNetworkParams),
                )
            )
        }

        /**
         * The muter works on JSON ad data, extracting on Dispatchers.Default and calling back on
         * Dispatchers.Main, with no shared-preferences stats key.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): ExoPlayerMuter {
            return ExoPlayerMuter(
                PlayerParams(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    override fun onReset() {
        super.onReset()
        loadPangleConfig()
    }

    /**
     * The config must load before processAd, since bindAdData builds the handler from
     * pangleConfig.
     */
    init {
        loadPangleConfig()
        processAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadPangleConfig() {
        // The cast requires the manager to hold a PangleAdapter for Pangle interstitials; any
        // other result, null included, throws.
        pangleConfig =
            AdNetworkManager.getInstance().getAdObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL)
                    as PangleAdapter
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Without mediator data no handler is built and adSource keeps its previous value.
        mediatorExtraData ?: return
        // If pangleConfig is null, adSource becomes null.
        adSource = pangleConfig?.run {
            val dataExtractor =
                PangleDataExtractor(
                    this,
                    JsonKeyPair(
                        AdObjectType.PANGLE_JSON_INTERSTITIAL_DATA,
                        AdObjectType.UNCACHEABLE,
                    ),
                    AdFormat.INTERSTITIAL
                )
            // As the last expression of run, this request becomes adSource.
            AdNetworkEventRequest(
                mediatorExtraData,
                AdType.INTERSTITIAL_AD_JSON,
                AdFormat.INTERSTITIAL,
                dataExtractor,
            )
        }
    }

    override fun extractJson(data: Any?): JSONObject? =
        adSource?.adFormat?.run { adVerifier.setAdType(this) }
            .run {
                adSource?.referenceHolder?.run {
                    this.adObject as? JSONObject
                }
            }


    override fun extractPlayerData(view: Any?): Any? {
        return view
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        // jsonMD is null when no config is loaded.
        UrlExtractor.collectUrlsAsync(view, pangleConfig?.jsonAdDetails?.jsonMD) {
            if (it == null) {
                Logger.log("Can not extract URLs from PangleInterstitialJsonAdNetwork!", true)
                return@collectUrlsAsync
            }
            // Collected URLs are checked against the detector's current WebView, which
            // onAdObjectReady sets.
            blockDetector.isUrlBlocked(WeakReference(blockDetector.webView), it)
        }
        return view
    }

    override fun onAdObjectReady(view: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)
        // Uses the displayed view when it is itself an Activity, otherwise the activity the
        // tracker reports, which may be null.
        val activity = (view as? Activity) ?: ActivityTracker.getCurrentActivity()
        // Throws if bindAdData never set a handler.
        adSource!!.bindActivity(activity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        // With no activity, the chain yields a null root view.
        val rootView = activity?.window?.decorView?.rootView
        val webView = WebViewUtils.findWebViewIn(rootView)
        if (webView == null) {
            Logger.log("Can not extract Webview from PangleInterstitialJsonAdNetwork!", true)
        }
        // Set even when null, after the log.
        blockDetector.setWebView(webView)
    }
}
