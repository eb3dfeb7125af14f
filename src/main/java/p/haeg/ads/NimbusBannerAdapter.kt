/*
 * Banner adapter for Nimbus ads. It attaches a NimbusDataHolder as verifier when in-app bidding
 * data is present. It caches the GAM banner config from AdNetworkManager at construction and on
 * every refresh. On load it uses that config's WebView depth to search the ad view asynchronously
 * for an MRAID WebView, and hands any match to blockChecker.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NimbusBannerAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkBase2(
    adNetworkParams,
    FeaturesController(AdConfigParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.NIMBUS, AdFormat.BANNER)),
    false
) {

    private var gamConfig: GamBannerConfig? = null

    init {
        initAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            ExtraParams(),
        )
        // The GAM config is loaded after initAd(), so gamConfig is null while initAd runs.
        loadGamConfig()
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        val adEvents = adNetworkParams.inAppBidding
        verifier = if (adEvents != null) {
            // The cast throws ClassCastException if the params carry a different extractor type.
            NimbusDataHolder(adEvents, adNetworkParams.metaDataExtractor as NimbusBidder, mediatorExtraData)
        } else {
            null
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        loadGamConfig()
    }

    fun loadGamConfig() {
        // The cast is non-null, so a missing GAM banner object throws here rather than leaving
        // gamConfig null.
        gamConfig = AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without a GAM WebView config no WebView is extracted; its depth comes from that config.
        gamConfig?.webViewDetails?.let {
            ReflectionUtils.findObjectAsync(
                AdObjectType.NIMBUS_MRAID_BANNER_WV,
                WebView::class.java,
                adNetworkView,
                it.getMd(),
                { webView -> blockChecker.setWebView(webView) },
            )
        }
    }
}
