package com.appharbr.sdk.engine.mediators.fyber.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view the app shows a Fyber banner in, with the banner's placement.
 */
public class FyberBannerWrapper extends FrameLayout {

    /**
     * Final, so a wrapper always keeps the placement it was built with.
     */
    private final String placementId;

    public FyberBannerWrapper(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    /**
     * The wrapper is itself the container, so the banner goes into this view.
     */
    public ViewGroup getContainer() {
        return this;
    }

    public String getPlacementId() {
        return placementId;
    }
}
