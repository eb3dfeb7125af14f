/*
 * Interstitial network config, passing the JSON object and the "interstitial" label to
 * AdNetworkConfig3.
 */
package p.haeg.ads

import org.json.JSONObject

class InterstitialJsonConfig(jsonObject: JSONObject?) : AdNetworkConfig3(jsonObject,"interstitial") {}
