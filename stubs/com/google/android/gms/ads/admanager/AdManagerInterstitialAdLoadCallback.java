// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback: only what this SDK calls; the callbacks are empty.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public class AdManagerInterstitialAdLoadCallback {

    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
