package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Ad control is off for this banner adapter.
 */
internal class NimbusBannerAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkBase2(
    adNetworkParams,
    FeaturesController(AdConfigParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.NIMBUS, AdFormat.BANNER)),
    adControlEnabled = false
) {

    private var gamConfig: GamBannerConfig? = null

    init {
        load(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            AdLoadOptions(),
        )
        // The GAM config is loaded after load(), so gamConfig is null while load runs.
        loadGamConfig()
    }

    override fun attachMediatorData(adView: Any?, mediatorExtraData: AdInfo2?) {
        val adEvents = adNetworkParams.inAppBidding
        // Bidding data exists only when in-app bidding events are present; the cast expects a
        // Nimbus metadata extractor.
        biddingDataHolder = if (adEvents != null) {
            NimbusDataHolder(adEvents, adNetworkParams.metaDataExtractor as NimbusMetaDataExtractor, mediatorExtraData)
        } else {
            null
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Reloaded on every refresh so the latest GAM banner config is used.
        loadGamConfig()
    }

    fun loadGamConfig() {
        // The cast fails if the manager returns another type or null.
        gamConfig = AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without a GAM generic config no WebView is extracted; the method name to call on the ad
        // view comes from that config.
        gamConfig?.refGenericConfig?.let {
            ReflectionUtils.extractObject(
                refId = AdObjectType.NIMBUS_MRAID_BANNER_WV,
                clazz = WebView::class.java,
                sourceObject = adNetworkView,
                methodName = it.getMd(),
                callback = { webView -> webViewCallback.onWebViewExtracted(webView as WebView) },
            )
        }
    }
}
