// Stand-in for Fyber Inneractive's InneractiveAdSpot: only what this SDK calls.
// It holds what it is given: its content, its full-screen controller (found by type) and readiness.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {

    private final Object adContent;
    private final InneractiveFullscreenUnitController controller;
    private final boolean ready;

    public InneractiveAdSpot(Object adContent, InneractiveFullscreenUnitController controller, boolean ready) {
        this.adContent = adContent;
        this.controller = controller;
        this.ready = ready;
    }

    public Object getAdContent() {
        return adContent;
    }

    public boolean isReady() {
        return ready;
    }
}
