package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

/**
 * Native adapter for Prebid ads; it has no default value, so getDefaultValue returns null.
 */
internal class PrebidNativeAdapter(mediationParams: MediationParams) :
    BaseNativeAdapter<PrebidNativeAd>(mediationParams, null) {

    /**
     * Returns the default value.
     *
     * @return always null.
     */
    override fun getDefaultValue(): Any? {
        return null
    }

    /**
     * Builds the request context for the PrebidNativeAd.
     *
     * @param nativeAd The PrebidNativeAd object.
     * @param extractedData Previously extracted metadata, if available.
     * @return The request context holding the unit id and whether in-app bidding is present.
     */
    override fun buildAdData(nativeAd: PrebidNativeAd, extractedData: JSONObject?): RequestContext {
        // The native ad and extracted data are ignored; the context holds only the unit id and the
        // bidding flag.
        return RequestContext(
            unitId,
            inAppBiddingHandler.hasInAppBidding()
        )
    }

    /**
     * Sets up the ad session for the given PrebidNativeAd.
     *
     * This method initializes the data extractor and the in-app bidding handler.
     *
     * @param nativeAd The PrebidNativeAd to build the session for.
     */
    override fun buildAdSession(nativeAd: PrebidNativeAd) {
        // The ad info and params are built fresh for each session, with a new events bridge and an
        // event bus on the shared scope.
        val adInfo = AdInfo2(
            AdSdk.PREBID,
            nativeAd,
            AdFormat.NATIVE,
            unitId
        )
        dataExtractor = PrebidNativeDataExtractor()
        val adNetworkParams = AdNetworkParams(
            EventsBridge(), adInfo,
            nativeAd, EventBus(ScopeHolder.scope), inAppBidding = inAppBidding
        )
        // Must run before buildAdData, which reads inAppBiddingHandler.
        inAppBiddingHandler =
            InAppBiddingHandler(inAppBidding, MetaDataExtractor2(adNetworkParams), adInfo, AdType.NATIVE_AD)
    }
}
