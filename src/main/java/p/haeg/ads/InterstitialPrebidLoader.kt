package p.haeg.ads

import java.lang.ref.WeakReference

internal class InterstitialPrebidLoader(private val bidderUUID: String) : PrebidAdLoader {
    override fun createAd(adNetworkParams: AdNetworkParams): AdEventListener? {
        // No adapter is created without in-app bidding data or a bid object.
        if (adNetworkParams.inAppBidding == null) return null
        val bidObject = AdDataReader.getPrebidObject(adNetworkParams) ?: return null

        val prebidGamUUIDMetaDataExtractor =
            PrebidGamUUIDMetaDataExtractor(adNetworkParams, bidderUUID)
                .apply {
                    // The extractor replaces the params' loaded ad, so the adapter created below
                    // reads the extractor instead of the original ad.
                    adNetworkParams.loadedAd = this
                }

        // Held weakly so that the extractor does not keep the bid object alive.
        prebidGamUUIDMetaDataExtractor.setReference(WeakReference<Any>(bidObject))

        // Video bids get the video adapter. All other bids use the display adapter.
        return if (prebidGamUUIDMetaDataExtractor.isVideoAd()) {
            PrebidInterstitialAdapter3(adNetworkParams)
        } else {
            PrebidInterstitialDisplayAdapter(adNetworkParams)
        }
    }
}
