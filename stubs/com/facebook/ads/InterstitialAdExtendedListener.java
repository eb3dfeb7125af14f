// Stand-in for Meta Audience Network's InterstitialAdExtendedListener: only what this SDK calls.
package com.facebook.ads;

public interface InterstitialAdExtendedListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
