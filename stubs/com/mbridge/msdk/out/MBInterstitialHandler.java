// Stand-in for Mintegral's MBInterstitialHandler: only what this SDK calls. It keeps the listener set on it.
package com.mbridge.msdk.out;

public class MBInterstitialHandler {

    private InterstitialListener interstitialListener;

    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }
}
