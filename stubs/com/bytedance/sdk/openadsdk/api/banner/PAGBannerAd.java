// Stand-in for Pangle's PAGBannerAd: only what this SDK calls. It holds the banner view and extra info it is
// given, and keeps the listener set on it.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import java.util.Map;

public class PAGBannerAd {

    private final View bannerView;
    private final Map<String, Object> mediaExtraInfo;
    private PAGBannerAdInteractionListener adInteractionListener;

    public PAGBannerAd(View bannerView, Map<String, Object> mediaExtraInfo) {
        this.bannerView = bannerView;
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public View getBannerView() {
        return bannerView;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /**
     * Stored only, never called, unlike Pangle's banner.
     */
    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.adInteractionListener = listener;
    }
}
