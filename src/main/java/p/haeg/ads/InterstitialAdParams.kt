/*
 * Ad params for the interstitial format, built from an optional JSON object.
 */
package p.haeg.ads

import org.json.JSONObject

internal class InterstitialAdParams(jsonObject: JSONObject?) : BaseAdParams(jsonObject, "interstitial")
