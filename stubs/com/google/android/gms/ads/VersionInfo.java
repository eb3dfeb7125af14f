// Stand-in for Google Mobile Ads' VersionInfo: only what this SDK calls (its presence, checked by name, and its text).
package com.google.android.gms.ads;

public class VersionInfo {

    private final String version;

    public VersionInfo(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
