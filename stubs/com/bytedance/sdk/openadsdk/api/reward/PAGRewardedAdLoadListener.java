// Stand-in for Pangle's PAGRewardedAdLoadListener: only what this SDK calls.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {

    void onAdLoaded(PAGRewardedAd rewardedAd);

    void onError(int code, String message);
}
