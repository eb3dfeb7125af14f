package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidMetaDataExtractor(adNetworkParams: AdNetworkParams) : BaseMetaDataExtractor(adNetworkParams) {

    override fun extractMetaData(
        adView: WeakReference<Any>
    ) {
        try {
            // Runs only until a data type is known, so a second call does nothing.
            if (adDataType != AdDataType.UNKNOWN) return
            val result = when (val adObject = adView.get()) {
                null -> null
                else -> when (adNetworkParams.mediatorExtraData.mediationSdk) {
                    // MAX mediation stores its extra under a different key and reader than other
                    // SDKs.
                    AdSdk.MAX -> extractMaxExtra(adObject, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> extractExtra(adObject, "PrebidInterstitialAdapterExtraId")
                }
            }
            result?.let { onMetaDataFound(adView, it) }
        } catch (e: Exception) {
            Logger.error("Problem while extracting meta data from ${PrebidMetaDataExtractor::class.java.name}", true)
        }
    }
}
