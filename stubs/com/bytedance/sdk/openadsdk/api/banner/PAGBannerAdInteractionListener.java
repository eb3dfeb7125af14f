// Stand-in for Pangle's PAGBannerAdInteractionListener: only what this SDK calls.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {

    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
