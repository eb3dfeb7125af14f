/*
 * Handles Prebid banner ads as a VAST-capable network handler whose configuration and player
 * settings come from a PrebidConfigHolder. Construction immediately loads the ad content from the
 * params. When the ad loads, the handler uses the Prebid view resolved from the params. If a web
 * view config exists, it then searches asynchronously for a WebView to attach to the verification
 * session. Destroying the ad reloads the holder's configuration.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkVastHandler(
    adNetworkParams,
    FeaturesController(
        AdConfigParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.BANNER,
        )
    )
), PrebidConfig {

    /**
     * Declared above the init block, so it is already set when loadAdContent runs there.
     */
    val helper = PrebidConfigHolder(adNetworkParams)

    init {
        loadAdContent(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return helper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        // Runs after the base cleanup and refreshes the holder's configuration for later use.
        reloadHelper()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The passed view is ignored; the view resolved from the params drives both loading and
        // the WebView search.
        val adView = AdDataReader.resolvePrebidFromParams(adNetworkParams)
        super.onAdLoaded(adView)
        getConfig().webViewConfig?.let {
            // Captured now so the async callback attaches the WebView to this session even if
            // verificationSession is replaced later.
            val session = verificationSession
            ReflectionUtils.findObjectAsync(AdObjectType.PREBID_GAM_BANNER_VAST_WEBVIEW, WebView::class.java, adView, it.vastMD) {
                session.setWebView(it)
            }
        }
    }

    override fun bindAdContent(adView: Any?, mediatorExtraData: AdInfo2?) {
        // With no InAppBidding the handler becomes null; otherwise the metadata extractor must be
        // a PrebidAdapterBase or the cast throws.
        adHandler = adNetworkParams.inAppBidding?.run {
            InAppBiddingHandler(
                this,
                adNetworkParams.metaDataExtractor as PrebidAdapterBase, mediatorExtraData, AdType.NATIVE_BANNER_AD
            )
        }
    }

    override fun onAdObjectReady(adView: Any?) {
        // nothing to do here.
    }

    override fun getConfig(): AdNetworkConfig2 {
        return helper.getConfig()
    }

    fun reloadHelper() {
        helper.reloadConfig()
    }
}
