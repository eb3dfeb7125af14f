package p.haeg.ads

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Builds the handler of an ad won through in-app bidding, from the Prebid or Nimbus object that
 * the app hands in; null when the ad did not come from a bid.
 */
class AdFactory {

    /**
     * A Prebid bid whose cache id or uuid matches the loaded ad gets its format's Prebid loader;
     * otherwise a banner may come from a Nimbus bid.
     */
    fun createBiddingAdapter(adFormat: AdFormat, params: AdNetworkParams): AdEventListener? {
        if (params.inAppBidding == null) return null
        PrebidCacheResolver(params).createMetaDataHandler(params.metaDataExtractor)?.createNetwork(params)?.let {
            return it
        }
        return if (adFormat == AdFormat.BANNER) InAppBiddingHandlerFactory().createNetwork(params) else null
    }

    /**
     * No native ad is built from a bid: the Prebid native loader yields no handler.
     */
    fun createBiddingNativeAd(
        adInfo: AdInfo2,
        loadedAd: Any?,
        inAppBidding: InAppBidding?,
        description: String?,
        adType: AdType
    ): AdJsonPair? = null

    companion object {
        @JvmField
        val instance = AdFactory()
    }
}
