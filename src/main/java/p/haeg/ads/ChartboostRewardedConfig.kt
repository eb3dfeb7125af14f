package p.haeg.ads

import org.json.JSONObject

/**
 * Chartboost rewarded settings, read from the "rewarded" section of the config.
 */
class ChartboostRewardedConfig(jsonObject: JSONObject?) : AdNetworkConfig4(jsonObject, "rewarded")
