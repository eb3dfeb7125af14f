package com.appharbr.sdk.engine;

import android.content.Context;
import android.view.ViewGroup;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import java.util.List;

import p.haeg.ads.AdController;
import p.haeg.ads.AdapterFactory;
import p.haeg.ads.ApiKeyHolder;
import p.haeg.ads.BannerAdapterFactory;
import p.haeg.ads.InterstitialAdFactory;
import p.haeg.ads.MediationParams;
import p.haeg.ads.NativeAdFactory;
import p.haeg.ads.RewardedAdFactory;
import p.haeg.ads.SdkConfigHolder2;
import p.haeg.ads.SdkVersions;
import p.haeg.ads.UnsupportedFormatException;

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
     * Starts the SDK with the app's configuration and API key; the listener hears whether the backend accepted it.
     */
    public static void initialize(Context appContext, AHSdkConfiguration configuration,
                                  OnAppHarbrInitializationCompleteListener listener) {
        // The application context, so the static field does not hold on to an Activity passed in.
        context = appContext.getApplicationContext();
        // The key and configuration are stored before startSdk, which is the call that is given
        // the listener.
        ApiKeyHolder.instance.setApiKey(configuration.getApiKey());
        SdkConfigHolder2.INSTANCE.setConfiguration(configuration);
        SdkConfigHolder2.INSTANCE.initialize(context);
        SdkConfigHolder2.INSTANCE.startSdk(listener);
    }

    /**
     * Hands an ad the app loaded from a mediation SDK to the SDK for monitoring. The app's own listener or load
     * callback goes in appListener; for full-screen ads the returned object is the callback to pass to the network's
     * load call in its place. A native ad is checked at once: its AdResult is returned.
     *
     * @throws UnsupportedFormatException when the SDK does not monitor this format on that mediation
     */
    public static Object addAd(AdFormat adFormat, AdSdk mediationSdk, Object ad, Object appListener,
                               AHListener listener, InAppBidding inAppBidding, ViewGroup container)
            throws UnsupportedFormatException {
        // The same params go to the factory and to the registry entry below.
        MediationParams params = new MediationParams(mediationSdk, ad, appListener, listener, inAppBidding, container);
        // A switch expression with no default: a new AdFormat constant will not compile until it
        // is handled here, and a null format throws.
        AdController controller = switch (adFormat) {
            case BANNER -> BannerAdapterFactory.createBannerAdapter(params);
            case INTERSTITIAL -> InterstitialAdFactory.createInterstitial(params);
            case REWARDED -> RewardedAdFactory.createRewardedAd(params);
            case REWARDED_INTERSTITIAL -> AdapterFactory.Factory.createAd(params);
            case NATIVE -> NativeAdFactory.create(params);
        };
        // Registered under the ad object that params holds.
        SdkConfigHolder2.INSTANCE.getAdRegistry().add(adFormat, params.getAdObject(), controller);
        // For native ads the caller gets the AdResult; for every other format, the object the
        // controller returns.
        return adFormat == AdFormat.NATIVE ? controller.getAdResult() : controller.getAdObject();
    }

    /**
     * The result of an interstitial (or its ad unit id), to ask before showing it.
     */
    public static AdResult getInterstitialResult(Object ad) {
        return SdkConfigHolder2.INSTANCE.getInterstitialAdResult(ad);
    }

    public static AdResult getRewardedResult(Object ad) {
        return SdkConfigHolder2.INSTANCE.getRewardedAdResult(ad);
    }

    /**
     * Stops monitoring an ad.
     */
    public static void removeAd(AdFormat adFormat, Object ad) {
        // Only native ads are removed through the registry; the other formats go through the
        // holder's own remove calls.
        switch (adFormat) {
            case BANNER -> SdkConfigHolder2.INSTANCE.removeBanner(ad);
            case INTERSTITIAL -> SdkConfigHolder2.INSTANCE.removeInterstitial(ad);
            case REWARDED -> SdkConfigHolder2.INSTANCE.removeRewarded(ad);
            case REWARDED_INTERSTITIAL -> SdkConfigHolder2.INSTANCE.removeRewardedInterstitial(ad);
            case NATIVE -> SdkConfigHolder2.INSTANCE.getAdRegistry().remove(AdFormat.NATIVE, ad);
        }
    }

    /**
     * The banners are given to the holder as a list in one call.
     */
    public static void destroyBanners(List<ViewGroup> banners) {
        SdkConfigHolder2.INSTANCE.destroyBanners(banners);
    }

    /**
     * For a mediation platform that verifies its ads through {@link #useAsDirectMediation()}.
     */
    public static void integrateDirectMediation() {
        // After this call, useAsDirectMediation can return the manager.
        SdkConfigHolder2.INSTANCE.getAdapterManager().setMediationIntegrated(true);
    }

    /**
     * The direct-mediation manager, or null while no mediation platform is integrated.
     */
    public static AdQualityAdapterManager useAsDirectMediation() {
        return SdkConfigHolder2.INSTANCE.getIntegratedAdapterManager();
    }

    /**
     * The listener hears which integrated network adapters don't match their SDK's version.
     */
    public static void setAdapterMismatchListener(AdapterMismatchListener listener) {
        // Replaces any listener set before.
        SdkVersions.INSTANCE.setMismatchListener(listener);
    }
}
