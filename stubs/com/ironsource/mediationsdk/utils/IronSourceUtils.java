// Stand-in for ironSource's IronSourceUtils: only what this SDK calls.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    /** The version of this stand-in. */
    public static String getSDKVersion() {
        return "1.0.0";
    }
}
