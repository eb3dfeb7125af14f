/*
 * Pulls a bid response id from an ad view object and passes it to handleBidResponse. The mediation
 * SDK decides how the id is read: MAX reads a bundle string, and every other SDK reads a Prebid
 * UUID.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk

import java.lang.ref.WeakReference

internal class AdViewMetaExtractor(
    adNetworkParams: AdNetworkParams
) : BaseMetaDataExtractor(adNetworkParams) {

    override fun setReference(adView: WeakReference<Any>) {
        try {
            // Skips extraction whenever adDataType is no longer UNKNOWN. A collected view or a
            // null id also ends the call quietly, and any exception is only logged.
            if (adDataType != AdDataType.UNKNOWN) return
            val adViewObj = adView.get() ?: return
            val adId = when (adNetworkParams.mediatorExtraData.adSdk) {
                AdSdk.MAX -> getBundleString(adViewObj, "PrebidMaxMediationAdapterExtraResponseId")
                else -> getPrebidUuid(adViewObj, "PrebidRewardedAdapterExtraId")
            }
            adId?.let {
                handleBidResponse(adView, it)
            }
        } catch (ex: Exception) {
            Logger.error("Problem while extracting meta data from ${AdViewMetaExtractor::class.java.name}", true)
        }
    }
}
