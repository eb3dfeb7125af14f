// Stand-in for Fyber FairBid's InterstitialListener: only what this SDK calls.
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

public interface InterstitialListener {

    void onAvailable(String placementId);

    void onClick(String placementId);

    void onHide(String placementId);

    void onRequestStart(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onUnavailable(String placementId);
}
