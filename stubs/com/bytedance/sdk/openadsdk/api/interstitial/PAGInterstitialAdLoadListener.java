// Stand-in for Pangle's PAGInterstitialAdLoadListener: only what this SDK calls.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener {

    void onAdLoaded(PAGInterstitialAd interstitialAd);

    void onError(int code, String message);
}
