/*
 * Rewarded interstitial config tagged with the GAM_REWARDED_INTERSTITIAL_CID object type.
 */
package p.haeg.ads

import org.json.JSONObject

class GamRewardedInterstitialData(adMobRewardedInterstitialObj: JSONObject?) :
    RewardedInterstitialConfig(adMobRewardedInterstitialObj, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID)
