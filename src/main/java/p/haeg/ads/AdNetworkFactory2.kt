/*
 * Maps ad network parameters to an event listener, or null.
 */
package p.haeg.ads

interface AdNetworkFactory2 {
    fun createNetwork(adNetworkParams: AdNetworkParams): AdEventListener?
}
