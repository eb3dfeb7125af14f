/*
 * Builds a banner handler for an in-app bidding ad. It returns null unless the params carry
 * bidding data and a bid response can be resolved from them. It then attaches a metadata extractor
 * to the params, points the extractor at the response, and picks the handler class from the bid's
 * markup type.
 */
package p.haeg.ads

import java.lang.ref.WeakReference

class BidderFactory(
    val bidderUUID: String
) : AdNetworkFactory2 {
    override fun createNetwork(adNetworkParams: AdNetworkParams): AdEventListener? {
        adNetworkParams.inAppBidding ?: return null
        val adResponse = AdDataReader.resolvePrebidFromParams(adNetworkParams)
        adResponse ?: return null
        val extractor = PrebidGamUUIDMetaDataExtractor(adNetworkParams, bidderUUID)
        adNetworkParams.metaDataExtractor = extractor
        // The extractor holds the response only weakly, so the response can be garbage-collected
        // once nothing else refers to it.
        extractor.setReference(WeakReference(adResponse))
        // The bid's markup type picks the banner handler.
        return when {
            extractor.isVast() -> PrebidBannerAdapter2(adNetworkParams)
            extractor.isJson() -> PrebidGamBannerJsonAdNetwork(adNetworkParams)
            else -> PrebidBannerAdapter(adNetworkParams)
        }
    }
}
