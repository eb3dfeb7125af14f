// Stand-in for AppLovin's AppLovinSdk: only what this SDK calls (its presence, checked by name, its version and its
// instance). The instance keeps the ads it is given, where this SDK's reflection search looks for them.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {

    /** The version this stand-in reports; the same value the SDK falls back to without it. */
    public static final String VERSION = "12.0.0";

    private static AppLovinSdk instance;

    private final List<AppLovinAd> ads = new ArrayList<>();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void addAd(AppLovinAd ad) {
        ads.add(ad);
    }
}
