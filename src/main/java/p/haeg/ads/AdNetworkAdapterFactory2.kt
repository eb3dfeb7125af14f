package p.haeg.ads

import java.lang.ref.WeakReference

class AdNetworkAdapterFactory2 : AdNetworkFactory {

    override fun createAd(adNetworkParams: AdNetworkParams): AdEventListener? {
        val pccDef = AdNetworkDiagnostics(adNetworkParams)

        adNetworkParams.setDiagnostics(pccDef)
        // Diagnostics are attached to the params and must process the ad before hasEmbeddedAd is
        // read. The chosen adapter receives the same params.
        pccDef.processAd(WeakReference(adNetworkParams.getLoadedAd()))

        return if (pccDef.hasEmbeddedAd()) {
                EmbeddedInterstitialAdapter(adNetworkParams)
        } else {
            PrebidInterstitialAdapter4(adNetworkParams)
        }
    }
}
