// Stand-in for Mintegral's MBBidInterstitialVideoHandler: only what this SDK calls (its type, searched for by reflection).
package com.mbridge.msdk.interstitialvideo.out;

public class MBBidInterstitialVideoHandler {
}
