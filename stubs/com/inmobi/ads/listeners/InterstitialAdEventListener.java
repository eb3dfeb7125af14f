// Stand-in for InMobi's InterstitialAdEventListener: only what this SDK calls.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

/**
 * InMobi's is an abstract class with empty callbacks; here implementers must define all ten.
 */
public interface InterstitialAdEventListener {

    void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info);

    void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

    void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info);

    void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params);

    void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info);

    void onAdDisplayFailed(InMobiInterstitial ad);

    void onAdWillDisplay(InMobiInterstitial ad);

    void onAdDismissed(InMobiInterstitial ad);

    void onUserLeftApplication(InMobiInterstitial ad);

    void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards);
}
