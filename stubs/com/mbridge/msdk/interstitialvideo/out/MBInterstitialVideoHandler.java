// Stand-in for Mintegral's MBInterstitialVideoHandler: only what this SDK calls. It keeps the listener set on it.
package com.mbridge.msdk.interstitialvideo.out;

public class MBInterstitialVideoHandler {

    private InterstitialVideoListener interstitialVideoListener;

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.interstitialVideoListener = listener;
    }
}
