// Stand-in for Fyber Inneractive's InneractiveAdManager: only what this SDK calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {

    /** The version of this stand-in. */
    public static String getVersion() {
        return "1.0.0";
    }
}
