package p.haeg.ads

import java.lang.ref.WeakReference

class AdNetworkHandlerFactory : AdNetworkFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener {
        val diagnostics = PrebidMetaDataExtractor(adNetworkParams)
        adNetworkParams.metaDataExtractor = diagnostics
        // Held weakly so diagnostics never keep the ad object alive after the app drops it.
        adNetworkParams.loadedAd?.let { diagnostics.setReference(WeakReference(it)) }
        // Diagnostics must be attached before the handler is built, since the markup type they
        // find picks the banner handler.
        return when {
            diagnostics.isVast() -> PrebidBannerAdapter2(adNetworkParams)
            diagnostics.isJson() -> PrebidGamBannerJsonAdNetwork(adNetworkParams)
            else -> PrebidBannerAdapter(adNetworkParams)
        }
    }

}
