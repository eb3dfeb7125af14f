// Stand-in for AppLovin's AppLovinAdBase: only what this SDK calls. Found by reflection; it holds the ad response
// (JSON with its "ads" list) it was given, which this SDK's reflection search reads.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

import org.json.JSONObject;

public class AppLovinAdBase implements AppLovinAd {

    private final JSONObject adResponse;

    public AppLovinAdBase(JSONObject adResponse) {
        this.adResponse = adResponse;
    }
}
