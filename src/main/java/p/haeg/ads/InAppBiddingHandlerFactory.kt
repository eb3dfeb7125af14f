package p.haeg.ads

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingHandlerFactory: AdNetworkFactory2 {
    override fun createNetwork(adNetworkParams: AdNetworkParams): AdEventListener? {
        // Returns null when the params carry no in-app bidding. The bidder is stored on the params
        // as their metadata extractor and holds the bidding object only weakly.
        return adNetworkParams.inAppBidding?.let { inAppBidding ->
            NimbusBidder(adNetworkParams).also {
                adNetworkParams.metaDataExtractor = it
                it.setReference(WeakReference<InAppBidding>(inAppBidding))
            }.let {
                // isVast on the bidder picks which of the two banner adapters is returned.
                if(it.isVast())
                    NimbusBannerAdapter2(adNetworkParams)
                else
                    NimbusBannerAdapter(adNetworkParams)
            }
        }
    }
}
