// Stand-in for Meta Audience Network's InterstitialAd: only what this SDK calls.
package com.facebook.ads;

public class InterstitialAd {
}
