package p.haeg.ads

import org.json.JSONObject

/**
 * Chartboost interstitial settings, read from the "interstitial" section of the config.
 */
class ChartboostSettings(jsonObject: JSONObject?) : AdNetworkConfig4(jsonObject, "interstitial")
