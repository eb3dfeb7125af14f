// Stand-in for InMobi's InMobiSdk: only what this SDK calls.
package com.inmobi.sdk;

public class InMobiSdk {

    /** The version of this stand-in. */
    public static String getVersion() {
        return "1.0.0";
    }
}
