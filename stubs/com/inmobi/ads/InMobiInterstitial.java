// Stand-in for InMobi's InMobiInterstitial (also its rewarded ad): only what this SDK calls.
package com.inmobi.ads;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {

    private InterstitialAdEventListener listener;

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }
}
