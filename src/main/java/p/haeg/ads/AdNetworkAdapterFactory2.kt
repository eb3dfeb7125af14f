package p.haeg.ads

import java.lang.ref.WeakReference

class AdNetworkAdapterFactory2 : AdNetworkFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener? {
        val pccDef = PrebidMetaDataExtractor(adNetworkParams)

        adNetworkParams.metaDataExtractor = pccDef
        // Diagnostics are attached to the params and must process the ad before its markup type is
        // read. The chosen adapter receives the same params.
        adNetworkParams.loadedAd?.let { pccDef.setReference(WeakReference(it)) }

        // Markup other than JSON is rendered in an embedded WebView.
        return if (!pccDef.isJson()) {
                PrebidGamInterstitialAdapter(adNetworkParams)
        } else {
            PrebidInterstitialAdapter4(adNetworkParams)
        }
    }
}
