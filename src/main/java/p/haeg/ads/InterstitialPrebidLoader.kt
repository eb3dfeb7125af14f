/*
 * Creates the interstitial adapter for a Prebid bid found in the ad network params. It returns
 * null when in-app bidding or the bid object is missing. Otherwise it stores a UUID metadata
 * extractor on the params and picks a VAST or a GAM adapter from the extractor's isVast check.
 */
package p.haeg.ads

import java.lang.ref.WeakReference

internal class InterstitialPrebidLoader(private val bidderUUID: String) : AdNetworkFactory2 {
    override fun createNetwork(adNetworkParams: AdNetworkParams): AdEventListener? {
        if (adNetworkParams.inAppBidding == null) return null
        val bidObject = AdDataReader.resolvePrebidFromParams(adNetworkParams) ?: return null

        val prebidGamUUIDMetaDataExtractor =
            PrebidGamUUIDMetaDataExtractor(adNetworkParams, bidderUUID)
                .apply {
                    // The adapter created below reads the extractor from the params.
                    adNetworkParams.metaDataExtractor = this
                }

        // The bid object is held through a WeakReference, so the extractor does not keep it from
        // being collected.
        prebidGamUUIDMetaDataExtractor.setReference(WeakReference<Any>(bidObject))

        return if (prebidGamUUIDMetaDataExtractor.isVast()) {
            PrebidInterstitialAdapter3(adNetworkParams)
        } else {
            PrebidGamInterstitialAdapter(adNetworkParams)
        }
    }
}
