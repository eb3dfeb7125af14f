// Stand-in for Pangle's PAGInterstitialAd: only what this SDK calls. It holds the extra info it is given and
// keeps the listener set on it, and tells it when shown.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import java.util.Map;

public class PAGInterstitialAd {

    private final Map<String, Object> mediaExtraInfo;
    private PAGInterstitialAdInteractionListener adInteractionListener;

    public PAGInterstitialAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.adInteractionListener = listener;
    }

    /** Shows the ad over the activity: the listener set on it hears that it showed. */
    public void show(Activity activity) {
        adInteractionListener.onAdShowed();
    }
}
