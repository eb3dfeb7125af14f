// Stand-in for Google Mobile Ads' InterstitialAd: only what this SDK calls. Getters return what it was given;
// content holds what the ad carries for this SDK's reflection search (e.g. its response data or a mediation adapter).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final Object content;
    private FullScreenContentCallback fullScreenContentCallback;

    public InterstitialAd(String adUnitId, ResponseInfo responseInfo, Object content) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.content = content;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }
}
