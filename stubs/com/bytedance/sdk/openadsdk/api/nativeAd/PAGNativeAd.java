// Stand-in for Pangle's PAGNativeAd: only what this SDK calls. It holds the ad data it is given.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAd {

    private final PAGNativeAdData nativeAdData;

    public PAGNativeAd(PAGNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }
}
