/*
 * Config for the "interstitial" section of the ad config JSON, read through AdNetworkConfig5.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class InterstitialJsonAd extends AdNetworkConfig5 {

    public InterstitialJsonAd(JSONObject adConfig) {
        super(adConfig, "interstitial");
    }
}
