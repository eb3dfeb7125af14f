package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

/**
 * Native adapter for Prebid ads; it has no ad object of its own, so getAdObject returns null.
 */
internal class PrebidNativeAdapter(mediationParams: MediationParams) :
    BaseNativeAdapter<PrebidNativeAd>(mediationParams, null) {

    /**
     * Returns the ad object.
     *
     * @return always null.
     */
    override fun getAdObject(): Any? {
        return null
    }

    /**
     * Builds the request context for the PrebidNativeAd.
     *
     * @param nativeAd The PrebidNativeAd object.
     * @param extractedData Previously extracted metadata, if available.
     * @return The request context holding the unit id and whether in-app bidding is present.
     */
    override fun parseAd(nativeAd: PrebidNativeAd, extractedData: JSONObject?): RequestContext {
        // The native ad and extracted data are ignored; the context holds only the unit id and the
        // bidding flag.
        return RequestContext(
            adUnitName,
            inAppBidding != null
        )
    }

    /**
     * Sets up the ad session for the given PrebidNativeAd.
     *
     * This method initializes the data extractor and the in-app bidding handler.
     *
     * @param nativeAd The PrebidNativeAd to build the session for.
     */
    override fun prepareAd(nativeAd: PrebidNativeAd) {
        // The ad info and params are built fresh for each session, with a new events bridge and an
        // event bus on the shared scope.
        val adInfo = AdInfo2(
            AdSdk.PREBID,
            nativeAd,
            AdFormat.NATIVE,
            adUnitName
        )
        responseParser = PrebidNativeDataExtractor()
        val adNetworkParams = AdNetworkParams(
            AdEventReporter(), adInfo,
            nativeAd, EventBus(ScopeHolder.scope), inAppBidding = inAppBidding
        )
        // Must run before parseAd, which reads adConfig.
        adConfig =
            InAppBiddingHandler(inAppBidding, MetaDataExtractor2(adNetworkParams), adInfo, AdType.NATIVE_AD)
    }
}
