package com.appharbr.sdk.engine.mediators.adcolony.interstitial;

/**
 * Stands for one AdColony interstitial while it is monitored.
 */
public class AdColonyInterstitialWrapper {

    /**
     * Holds no state, so only instance identity tells two wrappers apart.
     */
    public AdColonyInterstitialWrapper() {
    }
}
