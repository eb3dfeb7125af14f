/*
 * Builds an AdNetworkConfig4 from JSON under the interstitial key.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class InterstitialAdConfig extends AdNetworkConfig4 {
    public InterstitialAdConfig(JSONObject jData) {
        super(jData, "interstitial");
    }
}
