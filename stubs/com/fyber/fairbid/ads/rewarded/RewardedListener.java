// Stand-in for Fyber FairBid's RewardedListener: only what this SDK calls.
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

public interface RewardedListener {

    void onAvailable(String placementId);

    void onClick(String placementId);

    void onCompletion(String placementId, boolean userRewarded);

    void onHide(String placementId);

    void onRequestStart(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onUnavailable(String placementId);
}
