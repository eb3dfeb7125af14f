/*
 * Ad formats, each carrying a fixed integer id from one to five.
 */
package com.appharbr.sdk.engine.adformat;

public enum AdFormat {
    BANNER(1),
    INTERSTITIAL(2),
    REWARDED(3),
    NATIVE(4),
    REWARDED_INTERSTITIAL(5);

    private final int id;

    AdFormat(int id) {
        this.id = id;
    }

    /**
     * Returns the fixed id, for example REWARDED gives 3.
     */
    public int getId() {
        return id;
    }
}
