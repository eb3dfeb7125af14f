// Stand-in for Google Mobile Ads' MobileAds: only what this SDK calls (its presence, checked by name, and its version).
package com.google.android.gms.ads;

public class MobileAds {

    public static VersionInfo getVersion() {
        // A fixed value; Google's MobileAds reports the linked SDK's version.
        return new VersionInfo("22.5.0");
    }
}
