package p.haeg.ads

import java.lang.ref.WeakReference

/**
 * Builds the handler of a rewarded ad won by a Prebid bid, once the bid object is found for the
 * given bidder UUID.
 */
internal class RewardedPrebidLoader(private val bidderUUID: String) : AdNetworkFactory2 {
    override fun createNetwork(adNetworkParams: AdNetworkParams): AdEventListener? {
        // No adapter is created without in-app bidding data or a bid object.
        if (adNetworkParams.inAppBidding == null) return null
        val bidObject = AdDataReader.resolvePrebidFromParams(adNetworkParams) ?: return null

        val extractor = PrebidGamUUIDMetaDataExtractor(adNetworkParams, bidderUUID)
        // The extractor is set on the params before the handler is built. The bid is held weakly
        // so the extractor does not keep it alive.
        adNetworkParams.metaDataExtractor = extractor
        extractor.setReference(WeakReference<Any>(bidObject))

        return PrebidRewardedAd(
            adNetworkParams,
            PrebidMediationRefIdParams(
                AdObjectType.PREBID_REWARDED_VAST_WEBVIEW,
                AdObjectType.PREBID_REWARDED_VAST_DIALOG,
                AdObjectType.PREBID_REWARDED_VAST_EXOPLAYER
            )
        )
    }
}
