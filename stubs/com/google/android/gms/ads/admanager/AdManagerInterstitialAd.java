// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (Ad Manager interstitial): only what this SDK calls.
// It is an InterstitialAd, as the callers treat it.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {

    public AdManagerInterstitialAd(String adUnitId, ResponseInfo responseInfo, Object content) {
        super(adUnitId, responseInfo, content);
    }
}
