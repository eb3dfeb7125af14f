/*
 * Binds BaseAdParams to the "rewarded" key of the given ad config.
 */
package p.haeg.ads

import org.json.JSONObject

class RewardedAdData(adConfig: JSONObject?) : BaseAdParams(adConfig, "rewarded")
