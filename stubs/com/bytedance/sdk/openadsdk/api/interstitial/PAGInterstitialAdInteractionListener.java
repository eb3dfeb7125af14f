// Stand-in for Pangle's PAGInterstitialAdInteractionListener: only what this SDK calls.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdInteractionListener {

    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
