package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * The `PangleBannerAdapter` class is a specialized implementation of the `AdNetworkBase` class,
 * designed to handle banner ads using the Pangle SDK.
 *
 * Key Features:
 * - Loads the Pangle banner configuration from the ad network manager.
 * - Extracts the WebView from Pangle banner ads.
 * - Publishes player data readiness for unified native ads with video content.
 *
 * Functionality Overview:
 * - `createNativeAdNetwork`: Sets up the player parameters for Pangle's custom video player.
 * - `createMediationParams`: Configures mediation parameters for ad processing.
 * - `onReset`: Resets the adapter by reloading the Pangle configuration.
 * - `extractAdData`: Extracts the WebView from the Pangle banner ad.
 * - `isUnifiedNativeVideo`: Checks if the ad is a unified native ad with video content.
 * - `onAdLoaded`: Publishes player data readiness when a unified native video ad has been loaded.
 * - `extractPlayerData`: Always returns `null`.
 * - `bindAdData`: Binds mediator-provided data to the internal ad network event request structure.
 * - `loadPangleConfig`: Loads and assigns the Pangle banner configuration.
 * - `extractJson`: Returns the ad metadata in JSON format.
 */
class PangleBannerAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(adNetworkParams, createMediationParams(adNetworkParams)) {

    /**
     * Set by loadPangleConfig from init and again on every reset.
     */
    private var pangleConfig: BannerConfig? = null

    init {
        // The config must be loaded before binding, because bindAdData builds adSource
        // only when pangleConfig is set.
        loadPangleConfig()
        processAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        private fun createNativeAdNetwork(adNetworkParams: AdNetworkParams) =
            PangleVideoMuter(
                PlayerParams(
                    AdSdk.PANGLE,
                    AdFormat.BANNER,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    AdObjectType.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD
                )
            )

        /**
         * Creates mediation parameters for the Pangle adapter.
         *
         * This method configures the mediation parameters by defining the ad network, format,
         * and the associated native ad network handler.
         *
         * @param adNetworkParams The base parameters for the ad network.
         * @return Configured [FeaturesController] for the Pangle adapter.
         */
        private fun createMediationParams(adNetworkParams: AdNetworkParams) =
            FeaturesController(
                AdConfigParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.BANNER,
                    playerRequest = createNativeAdNetwork(adNetworkParams)
                )
            )
    }

    /**
     * Resets the adapter and reloads the Pangle ad configuration.
     */
    override fun onReset() {
        // The config is fetched again after the base reset so a changed manager config takes
        // effect.
        super.onReset()
        loadPangleConfig()
    }

    /**
     * Extracts the WebView from the Pangle banner ad object and hands it to the WebView holder.
     *
     * @param view The Pangle banner ad object.
     * @param adContent The ad content (not used).
     * @return The original ad object, or null if it was null.
     */
    override fun extractAdData(view: Any?, adContent: String?): Any? {
        if (view == null) return null
        // The Pangle SDK may be absent at runtime, and the cast below would then fail to load the
        // class.
        if (!CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            Logger.logWarning("Pangle Banner class [com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd] does not exists, can not extract Webview!", true)
            return view
        }
        // Any other object type is skipped and returned unchanged without touching the WebView
        // holder.
        val adObject = view as? PAGBannerAd
        if (adObject != null) {
            val pangleView = adObject.bannerView
            val webView = ReflectionUtils.findObject(
                AdObjectType.PANGLE_JSON_BANNER_WEBVIEW,
                WebView::class.java,
                pangleView,
                pangleConfig?.webView?.jsonMD
            ) as WebView?
            if (webView == null) {
                Logger.logWarning("Can not extract Webview for Pangle Banner!", true)
            }
            // A null WebView is passed on as well, so waiters on the holder still get a result.
            blockDetector.setWebView(webView)
        }
        return view
    }

    /**
     * Checks if the Pangle banner uses a unified native ad with a video component.
     */
    fun isUnifiedNativeVideo(): Boolean {
        return adSource?.let {
            // This stays false for a NATIVE_BANNER_AD, the only type bindMediatorData assigns
            // here.
            it.adFormat == AdType.UNIFIED_NATIVE_AD_WITH_VIDEO
        } ?: false
    }

    /**
     * Extracts native view data from the ad object.
     * Currently returns null as native views are not resolved for Pangle ads.
     *
     * @param view The Pangle ad object.
     * @return Always returns null.
     */
    override fun extractPlayerData(view: Any?): Any? {
        return null
    }

    /**
     * Publishes player data readiness once a unified native video ad is loaded.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (isUnifiedNativeVideo()) {
            eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
        }
    }

    /**
     * Binds mediator-provided data to the internal structure for further processing.
     *
     * @param adView The Pangle ad object.
     * @param mediatorExtraData Additional mediator-provided data.
     */
    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        if (mediatorExtraData == null) return
        // Without a loaded config, adSource becomes null, which also clears any earlier
        // request.
        adSource = pangleConfig?.let { configModel ->
            AdNetworkEventRequest(mediatorExtraData, AdType.NATIVE_BANNER_AD, AdFormat.BANNER, PangleAdData(configModel))
        }
    }

    /**
     * Loads the Pangle banner configuration from the ad network manager.
     */
    fun loadPangleConfig() {
        // The hard cast throws if the manager returns another type or null for Pangle banners.
        pangleConfig = AdNetworkManager.instance.getAdObject(
            AdSdk.PANGLE,
            AdFormat.BANNER
        ) as BannerConfig
    }

    /**
     * Reports the ad type and returns the ad's JSON metadata.
     *
     * @param data The Pangle ad object.
     * @return A JSONObject representing the ad's metadata or null if it is not available.
     */
    override fun extractJson(data: Any?): JSONObject? {
        // The ad type is reported to the verifier only when a request exists.
        adSource?.adFormat?.let {
            adVerifier.setAdType(it)
        }
        val adObject = adSource?.referenceHolder?.adObject
        return adObject as? JSONObject
    }
}
