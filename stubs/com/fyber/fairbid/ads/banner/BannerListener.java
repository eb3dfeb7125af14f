// Stand-in for Fyber FairBid's BannerListener: only what this SDK calls.
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {

    void onClick(String placementId);

    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onRequestStart(String placementId);

    void onShow(String placementId, ImpressionData impressionData);
}
