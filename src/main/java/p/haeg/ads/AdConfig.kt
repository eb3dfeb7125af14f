/*
 * Reads ad network settings under the "rewarded" key through AdNetworkConfig3.
 */
package p.haeg.ads

import org.json.JSONObject

class AdConfig(obj: JSONObject?) :
    AdNetworkConfig3(obj, "rewarded")
