/*
 * Adapts a MAX native ad to the native adapter base class. prepareAd describes the ad in an
 * AdInfo2, chooses an adapter class name, and asks AdNetworkRouter for a network-specific adapter.
 * If one is returned, its jsonBuilder and callback take over from the current values. parseAd then
 * builds a RequestContext from the ad unit id and the current adConfig's adSdk.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdWrapper(
    mediationParams: MediationParams,
) :
    BaseNativeAdapter<MaxAd>(mediationParams, null) {


    /**
     * Always returns null.
     */
    override fun getAdObject() = null


    /**
     * adConfig is read when this runs; prepareAd replaces it when the router returns an
     * adapter.
     */
    override fun parseAd(nativeAd: MaxAd, extractedData: JSONObject?): RequestContext {
        return RequestContext(
            nativeAd.adUnitId,
            adConfig.adSdk
        )
    }

    override fun prepareAd(nativeAd: MaxAd) {

        val extraData = AdInfo2(
            AdSdk.MAX,
            nativeAd,
            AdFormat.NATIVE,
            nativeAd.adUnitId
        )

        extraData.setCustomId(nativeAd.creativeId)
        extraData.setAdUnitId(nativeAd.adUnitId)

        extraData.bundle = AdNetworkUtils.getNetworkCredentials(nativeAd)

        // With in-app bidding, the "adapter_class" value from the credentials bundle is used. If
        // bidding is absent, or the bundle or key is missing, the name is resolved from the ad.
        val adapterClass = when {
            inAppBidding != null -> {
                extraData.bundle?.getString("adapter_class")
                    ?: AdNetworkUtils.resolveAdapterName(nativeAd)
            }

            else -> AdNetworkUtils.resolveAdapterName(nativeAd)
        }

        val adapter = AdNetworkRouter.createNativeAdapter(
            AdSdk.MAX,
            extraData.adUnitId,
            extraData.hasAdUnitIdOverride(),
            adapterClass,
            extraData,
            nativeAd,
            inAppBidding,
        )


        // If the router returns null, responseParser and adConfig keep their earlier values.
        adapter?.let {
            responseParser = adapter.jsonBuilder
            adConfig = adapter.callback
        }
    }

}
