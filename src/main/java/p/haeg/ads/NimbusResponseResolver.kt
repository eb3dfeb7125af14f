/*
 * Looks up the Nimbus bid response that an InAppBidding instance holds for a given ad format and
 * ad unit. Both wrappers funnel into getNimbusResponse: one unpacks the bidding instance and extra
 * data from AdNetworkParams, the other takes the format and placement id from the extra data. A
 * null at any level yields null rather than an exception.
 */
package p.haeg.ads

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object NimbusResponseResolver {

    /**
     * Null extra data returns null without a lookup; otherwise its placementId serves as the
     * mediation ad unit id.
     */
    fun getNimbusResponseForExtra(inAppBidding: InAppBidding?, mediatorExtraData: AdInfo2?): NimbusResponse? {
        var nimbusResponsePrebidExtra: NimbusResponse? = null
        if (mediatorExtraData != null) {
            val adFormat = mediatorExtraData.adFormat
            val adUnitId = mediatorExtraData.placementId
            nimbusResponsePrebidExtra = getNimbusResponse(inAppBidding, adFormat, adUnitId )
        }
        return nimbusResponsePrebidExtra
    }

    fun getNimbusResponseFromParams(adNetworkParams: AdNetworkParams?): NimbusResponse? {
        var nimbusResponsePrebidExtra: NimbusResponse? = null
        if (adNetworkParams != null) {
            nimbusResponsePrebidExtra = getNimbusResponseForExtra(adNetworkParams.inAppBidding, adNetworkParams.mediatorExtraData)
        }
        return nimbusResponsePrebidExtra
    }

    /**
     * Retrieves a [NimbusResponse] object from the provided [InAppBidding] instance or returns `null` if not available.
     *
     * @param inAppBidding The [InAppBidding] instance to retrieve the NimbusResponse from.
     * @return The NimbusResponse or null.
     */
    fun getNimbusResponse(
        inAppBidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? {
        var nimbusResponse: NimbusResponse? = null
        // The class check comes first so the lookup and type test run only when the Nimbus
        // response class can be found; otherwise an error is logged and null returned.
        if (CommonUtils.isClassAvailable("com.adsbynimbus.request.NimbusResponse")) {
            val nimbusObject = inAppBidding?.getNimbusObject(adFormat, mediationAdUnitId)
            // A result of another type, or a null result, leaves the response null.
            if (nimbusObject is NimbusResponse) {
                nimbusResponse = nimbusObject
            }
        } else {
            Logger.logError("Can not get getNimbusObject from [$inAppBidding]!", true)
        }
        return nimbusResponse
    }
}
