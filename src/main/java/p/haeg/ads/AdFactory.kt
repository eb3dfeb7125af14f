package p.haeg.ads

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Builds the handler of an ad won through in-app bidding, from the Prebid or Nimbus object that
 * the app hands in; null when the ad did not come from a bid.
 */
class AdFactory {

    /**
     * A Prebid bid whose cache id or uuid matches the loaded ad gets its format's Prebid loader;
     * otherwise a banner with a Nimbus response gets the Nimbus handler.
     */
    fun createBiddingAdapter(adFormat: AdFormat, params: AdNetworkParams): AdEventListener? {
        // Without the app's bidding objects no bid can be matched, so no handler is built.
        if (params.inAppBidding == null) return null
        // The uuid of the bid that won is read from the mediator ad's JSON, by its section's "tag".
        val sdk = params.mediatorExtraData.adSdk
        // as? gives a null config when the registered object is not an AdConfigBase.
        val extractor = MetaDataExtractor(AdNetworkManager.getInstance().getAdObject(sdk, adFormat) as? AdConfigBase, sdk, adFormat, AdObjectType.GAM_BANNER_JSON)
        // With no loaded ad, setReference is skipped and the extractor has nothing to read.
        params.loadedAd?.let { extractor.setReference(WeakReference(it)) }
        // A Prebid match wins. Nimbus is tried only when this gives no network.
        PrebidCacheResolver(params).createMetaDataHandler(extractor)?.createNetwork(params)?.let {
            return it
        }
        // Nimbus is used for banners only. Every other format without a Prebid match gets null.
        return if (adFormat == AdFormat.BANNER && NimbusResponseResolver.getNimbusResponseFromParams(params) != null) InAppBiddingHandlerFactory().createNetwork(params) else null
    }

    /**
     * A native whose Prebid bid matches gets the bid's creative, read by the native loader's
     * builder; null otherwise.
     */
    fun createBiddingNativeAd(
        adInfo: AdInfo2,
        loadedAd: Any?,
        inAppBidding: InAppBidding?,
        description: String?,
        adType: AdType
    ): AdJsonPair? {
        inAppBidding ?: return null
        // A fresh reporter and event bus are made just for this lookup.
        val params = AdNetworkParams(AdEventReporter(), adInfo, loadedAd, EventBus(ScopeHolder.scope), inAppBidding = inAppBidding)
        // Only a BidderAdapter carries the bid's uuid and details chooser. Any other handler gives
        // null.
        val bidder = PrebidCacheResolver(params).createMetaDataHandler(null) as? BidderAdapter ?: return null
        return AdJsonPair(bidder.detailsTypeChooser, InAppBiddingHandler(inAppBidding, PrebidGamUUIDMetaDataExtractor(params, bidder.bidderUUID), adInfo, adType))
    }

    companion object {
        @JvmField
        val instance = AdFactory()
    }
}
