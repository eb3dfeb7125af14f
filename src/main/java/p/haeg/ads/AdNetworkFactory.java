/*
 * Single-method contract that builds an AdEventListener from AdNetworkParams.
 */
package p.haeg.ads;

public interface AdNetworkFactory {
    AdEventListener createAdapter(AdNetworkParams adNetworkParams);
}
