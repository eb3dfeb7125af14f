/*
 * Adapts a Nimbus banner for verification. At construction it loads the ad content. Once the ad
 * loads, it passes the in-app bidding object to the base as the loaded ad and hands a WebView
 * found inside the Nimbus response to the verification session. Without in-app bidding, no handler
 * is bound and load handling stops early.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NimbusBannerAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkVastHandler(adNetworkParams,
    FeaturesController(
        AdConfigParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.NIMBUS,
            AdFormat.BANNER,
        )
    )) {

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        // Runs during construction, after the base constructor. The ad passed in may already be
        // null if the weakly held ad was collected.
        loadAdContent(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Left empty so the base reacts to nothing when the ad object is ready; the work starts in
     * onAdLoaded.
     */
    override fun onAdObjectReady(adObject: Any?) {}

    override fun onAdLoaded(adView: Any?) {
        if (adNetworkParams.inAppBidding == null) {
            return
        }
        // The adView argument is ignored; the bidding object takes its place for the base load
        // handling.
        super.onAdLoaded(adNetworkParams.inAppBidding)
        val nimbusResponse = NimbusResponseResolver.getNimbusResponseFromParams(adNetworkParams)
        ReflectionUtils.findObjectAsync(AdObjectType.UNCACHEABLE, WebView::class.java, nimbusResponse, 10) {
            verificationSession.setWebView(it)
        }
    }

    override fun bindAdContent(adView: Any?, mediatorExtraData: AdInfo2) {
        // The cast assumes a NimbusBidder whenever in-app bidding is present;
        // adHandler is null without bidding.
        adHandler = adNetworkParams.inAppBidding?.let {
            NimbusDataHolder(
                it,
                adNetworkParams.metaDataExtractor as NimbusBidder,
                mediatorExtraData,
                AdType.NATIVE_BANNER_AD
            )
        }
    }
}
