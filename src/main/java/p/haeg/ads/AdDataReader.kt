package p.haeg.ads

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Stateless helper for resolving Prebid data from an [AdNetworkParams] instance.
 */
object AdDataReader {

    /**
     * Extracts Prebid object from the provided [adNetworkParams].
     *
     * @return the Prebid object, or `null` if [adNetworkParams] is `null` or either
     * [AdNetworkParams.inAppBidding] or [AdNetworkParams.mediatorExtraData] is missing.
     */
    fun resolvePrebidFromParams(adNetworkParams: AdNetworkParams?): Any? {
        // Null params short-circuit to null without touching the bidding data.
        return adNetworkParams?.let { params ->
            resolvePrebidObject(
                inAppBidding = params.inAppBidding,
                mediatorExtraData = params.mediatorExtraData
            )
        }
    }

    /**
     * Resolves the Prebid object from the in-app bidding data using the
     * ad format and ad unit id of the mediator extra data.
     *
     * @return the Prebid object, or `null` when either parameter is `null`.
     */
    fun resolvePrebidObject(inAppBidding: InAppBidding?, mediatorExtraData: AdInfo2?): Any? {
        // The lookup key is the ad format plus the ad unit id of the mediator data. Both inputs
        // are required.
        return inAppBidding?.let { bidding ->
            mediatorExtraData?.let { ext ->
                bidding.getPrebidObject(ext.adFormat, ext.placementId)
            }
        }
    }
}
