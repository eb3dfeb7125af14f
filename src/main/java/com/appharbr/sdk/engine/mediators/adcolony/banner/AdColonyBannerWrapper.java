package com.appharbr.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAdView;

/**
 * The app's AdColony banner: the container it shows the banner in, and the banner once filled.
 */
public class AdColonyBannerWrapper {

    /**
     * Fixed at construction. The banner view is set separately, once it is filled.
     */
    private final ViewGroup container;
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Null until setAdColonyAdView is called, so callers must check before use.
     */
    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    public void setAdColonyAdView(AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
