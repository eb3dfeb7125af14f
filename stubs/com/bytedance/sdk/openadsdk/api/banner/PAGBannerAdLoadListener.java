// Stand-in for Pangle's PAGBannerAdLoadListener: only what this SDK calls.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {

    void onAdLoaded(PAGBannerAd bannerAd);

    void onError(int code, String message);
}
