package p.haeg.ads

import java.lang.ref.WeakReference

class BidderFactory(
    val bidderUUID: String
) : AdNetworkFactory2 {
    /**
     * Needs both in-app bidding data and a matching ad response; either missing yields null and no
     * extractor is attached.
     */
    override fun resolve(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        adNetworkParams.inAppBidding ?: return null
        val adResponse = AdDataReader.instance.findAd(adNetworkParams)
        adResponse ?: return null
        val extractor = PrebidGamUUIDMetaDataExtractor(adNetworkParams, bidderUUID)
        adNetworkParams.metaDataExtractor = extractor
        // The extractor is stored on the params before binding, so the wrapper sees it.
        extractor.setReference(WeakReference(adResponse))
        return AdNetworkWrapper(adNetworkParams)
    }
}
