// Stand-in for AppLovin's AppLovinAd: only what this SDK calls (its type, searched for by reflection; AppLovinAdBase is one).
package com.applovin.sdk;

public interface AppLovinAd {
}
