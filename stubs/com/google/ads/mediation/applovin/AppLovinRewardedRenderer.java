// Stand-in for the Google Mobile Ads AppLovin mediation rewarded renderer: only what this SDK calls. It is found by
// reflection; its "zones" field (the map it was given, keyed by zone id) is read by the field name that the config names.
package com.google.ads.mediation.applovin;

import java.util.Map;

public class AppLovinRewardedRenderer {

    private final Map<String, Object> zones;

    public AppLovinRewardedRenderer(Map<String, Object> zones) {
        this.zones = zones;
    }
}
