/*
 * Verifies a Prebid banner delivered through GAM as JSON. Construction processes the loaded ad at
 * once. bindAdData builds an in-app bidding source, extractJson reads that source's held ad
 * object, and extractAdData hands a WebView to the block detector, first by walking the view tree
 * and then by asynchronous reflection. Configuration comes from configHolder and is reloaded once
 * the ad is destroyed.
 */
package p.haeg.ads

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class PrebidGamBannerJsonAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(adNetworkParams, FeaturesController(AdConfigParams(eventBus = adNetworkParams.eventBus, scope = adNetworkParams.scope, adSdk = AdSdk.PREBID, adFormat = AdFormat.BANNER))), PrebidConfig {

    private val configHolder = PrebidConfigHolder(adNetworkParams)

    /**
     * Property initializers and init blocks run in declaration order, so configHolder exists
     * before processAd runs here.
     */
    init {
        processAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return configHolder.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        refreshConfig()
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        val inAppBidding = adNetworkParams.inAppBidding
        // With no in-app bidding source, adSource is null and a later extractJson call throws at
        // its !! check.
        adSource = if (inAppBidding != null) {
            InAppBiddingHandler(
                inAppBidding,
                adNetworkParams.metaDataExtractor as PrebidAdapterBase,
                mediatorExtraData,
                AdType.NATIVE_BANNER_AD,
            )
        } else {
            null
        }
    }

    override fun extractJson(data: Any): JSONObject? {
        // This yields null when the held ad object is not a JSONObject.
        return adSource!!.referenceHolder.adObject as? JSONObject
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        // A view that is not a ViewGroup, or is null, skips the tree search and goes straight to
        // the reflection fallback.
        WebViewUtils.findWebViewIn(view as? ViewGroup)?.let {
            blockDetector.setWebView(it)
        } ?: run {
            Logger.ignoreFlaggedWarning("Can not get Webview from Banner's View hierarchy for PrebidGamBannerJsonAdNetwork, will try to get with reflections!", true)
            val details = getConfig().webViewConfig
            // Without a webViewConfig no reflection lookup is attempted, and only the warning
            // above is logged.
            details?.let {
                ReflectionUtils.findObjectAsync(
                    AdObjectType.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    AdDataReader.resolvePrebidFromParams(adNetworkParams),
                    details.jsonMD
                ) {
                    // The detector receives the lookup result even when it is null, and the severe
                    // log then records the miss.
                    blockDetector.setWebView(it)
                    if (it == null) {
                        Logger.ignoreFlaggedSevere(
                            "Can not get Webview with reflections MD[" + details.jsonMD + "] for PrebidGamBannerJsonAdNetwork!", true
                        )
                    }
                }
            }
        }

        // The view is returned unchanged, and the reflection lookup may finish after this method
        // returns.
        return view
    }

    override fun extractPlayerData(view: Any?): Any? {
        return null
    }

    override fun getConfig() = configHolder.getConfig()

    /**
     * Refreshes the configuration for the PrebidGamBannerAdNetwork.
     * This function triggers the reloading of the configuration.
     */
    fun refreshConfig() {
        configHolder.reloadConfig()
    }


}
