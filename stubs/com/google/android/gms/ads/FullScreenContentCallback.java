// Stand-in for Google Mobile Ads' FullScreenContentCallback: only what this SDK calls; the callbacks are empty.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
