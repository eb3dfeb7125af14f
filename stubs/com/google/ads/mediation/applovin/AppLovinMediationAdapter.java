// Stand-in for the Google Mobile Ads AppLovin mediation adapter: only what this SDK calls. It is found by reflection
// inside a Google ad and then searched for the AppLovin ad it holds (the ad it was given).
package com.google.ads.mediation.applovin;

import com.applovin.impl.sdk.AppLovinAdBase;

public class AppLovinMediationAdapter {

    private final AppLovinAdBase ad;

    public AppLovinMediationAdapter(AppLovinAdBase ad) {
        this.ad = ad;
    }
}
