/*
 * Chooses the interstitial adapter for a Prebid ad and, for markup that is not JSON, the
 * reflection ids it needs. createAdapter installs a PrebidMetaDataExtractor on the params and
 * feeds it the loaded ad so it can classify the markup. It then maps the resulting AdDataType and
 * the mediator SDK to a PrebidMediationRefIdParams. MRAID gets WebView and dialog ids, and VAST
 * adds an ExoPlayer id. Only ADMOB and MAX have ids; other SDKs and types get an empty config.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class AdNetworkAdapterFactory : AdNetworkFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener {
        val extractor = PrebidMetaDataExtractor(adNetworkParams)
        // Assigned before any adapter exists, so whatever later reads these params gets this
        // extractor.
        adNetworkParams.metaDataExtractor = extractor
        // Extraction must run before the config is built, since adDataType is read from the
        // extractor afterwards; with no loaded ad it keeps its initial value.
        adNetworkParams.loadedAd?.let {
            extractor.setReference(WeakReference(it))
        }
        // Computed on the JSON path too, where the returned adapter does not receive it.
        val mediationConfig = createConfigForAdType(adNetworkParams, extractor.adDataType)
        // JSON markup goes to the JSON adapter, which needs no reflection ids.
        return if (extractor.isJson()) {
            PrebidInterstitialAdapter4(adNetworkParams)
        } else {
            PrebidInterstitialAdapter(adNetworkParams, mediationConfig)
        }
    }

    fun createMraidConfig(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG,
            )
            AdSdk.MAX -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG,
            )
            else -> PrebidMediationRefIdParams()

        }
    }

    fun createVastConfig(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
            )
            AdSdk.MAX -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
            )
            else -> PrebidMediationRefIdParams()

        }
    }

    /**
     * Example: a VAST ad mediated through MAX yields the three PREBID_MAX VAST ids. A JSON or
     * UNKNOWN type yields an empty config whatever the SDK.
     */
    fun createConfigForAdType(
        adNetworkParams: AdNetworkParams,
        adDataType: AdDataType
    ): PrebidMediationRefIdParams {
        return when (adDataType) {
            AdDataType.MRAID -> createMraidConfig(adNetworkParams)
            AdDataType.VAST -> createVastConfig(adNetworkParams)
            else -> PrebidMediationRefIdParams()
        }
    }
}
