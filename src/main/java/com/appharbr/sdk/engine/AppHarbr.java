package com.appharbr.sdk.engine;

import android.content.Context;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;

import p.haeg.ads.SdkConfigHolder2;

/**
 * The SDK's entry point for the app.
 */
public final class AppHarbr {

    /**
     * The application context, kept once the SDK is initialized; null before.
     */
    private static volatile Context context;

    private AppHarbr() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The direct-mediation manager, or null while no mediation platform is integrated.
     */
    public static AdQualityAdapterManager useAsDirectMediation() {
        return SdkConfigHolder2.INSTANCE.getIntegratedAdapterManager();
    }
}
