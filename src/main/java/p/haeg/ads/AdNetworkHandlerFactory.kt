package p.haeg.ads

import java.lang.ref.WeakReference

class AdNetworkHandlerFactory : AdNetworkFactory {
    override fun createHandler(adNetworkParams: AdNetworkParams): AdEventListener {
        val diagnostics = AdNetworkDiagnostics(adNetworkParams)
        adNetworkParams.diagnostics = diagnostics
        // Held weakly so diagnostics never keep the ad object alive after the app drops it.
        diagnostics.reference = WeakReference(adNetworkParams.adObject)
        // Diagnostics must be attached before the handler is built, since the choice depends on
        // isDiagnosingOnly.
        return if (diagnostics.isDiagnosingOnly) {
            AdNetworkHandlerVerified(adNetworkParams)
        } else {
            AdNetworkHandlerUnverified(adNetworkParams)
        }
    }

}
