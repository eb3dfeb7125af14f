// Stand-in for Mintegral's AdMob custom-event adapter MBridgeCustomAdapterInterstitialVideoNative: only what this SDK calls (its type, searched for by reflection).
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

public class MBridgeCustomAdapterInterstitialVideoNative {
}
