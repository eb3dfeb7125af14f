// Stand-in for Unity Ads' UnityAds: only what this SDK calls.
package com.unity3d.ads;

public class UnityAds {

    /**
     * Both calls are empty here, so no listener is ever called, unlike Unity Ads, which calls
     * added listeners.
     */
    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public enum FinishState {
    }

    public enum UnityAdsError {
    }
}
