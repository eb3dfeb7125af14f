package com.appharbr.sdk.engine.mediators.vungle.banner;

import android.view.ViewGroup;

/**
 * The container the app shows a Vungle banner in.
 */
public class VungleNativeAdWrapper {

    /**
     * Final, so the wrapper always refers to the same container.
     */
    private final ViewGroup container;

    public VungleNativeAdWrapper(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
