// Stand-in for Pangle's PAGRewardedAd: only what this SDK calls. It holds the extra info it is given and
// keeps the listener set on it.
package com.bytedance.sdk.openadsdk.api.reward;

import java.util.Map;

public class PAGRewardedAd {

    private final Map<String, Object> mediaExtraInfo;
    private PAGRewardedAdInteractionListener adInteractionListener;

    public PAGRewardedAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.adInteractionListener = listener;
    }
}
