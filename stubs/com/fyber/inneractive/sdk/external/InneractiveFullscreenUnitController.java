// Stand-in for Fyber Inneractive's InneractiveFullscreenUnitController: only what this SDK calls.
// It holds the ad unit id it is given, which the SDK searches for by reflection.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenUnitController {

    private final String adUnitId;
    private final boolean available;

    public InneractiveFullscreenUnitController(String adUnitId, boolean available) {
        this.adUnitId = adUnitId;
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
