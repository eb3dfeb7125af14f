// Stand-in for Chartboost's Chartboost facade: only what this SDK calls.
package com.chartboost.sdk;

public class Chartboost {

    /** The version of this stand-in. */
    public static String getSDKVersion() {
        return "1.0.0";
    }
}
