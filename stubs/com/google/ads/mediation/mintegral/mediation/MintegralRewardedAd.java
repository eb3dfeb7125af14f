// Stand-in for the Google Mobile Ads Mintegral mediation rewarded ad: only what this SDK calls (its type, checked by
// name and searched for by reflection inside an AdMob ad).
package com.google.ads.mediation.mintegral.mediation;

public class MintegralRewardedAd {
}
