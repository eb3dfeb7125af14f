package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import p.haeg.ads.AdController;
import p.haeg.ads.AdEventListener;
import p.haeg.ads.AdVerifierBase;
import p.haeg.ads.BannerAdapterFactory;
import p.haeg.ads.InterstitialAdFactory;
import p.haeg.ads.MediationParams;
import p.haeg.ads.RewardedAdFactory;
import p.haeg.ads.TimeoutAdQualityListener;
import p.haeg.ads.UnsupportedFormatException;

/**
 * Direct mediation: a mediation platform hands its ads over for verification. Keeps, for each ad
 * it verifies, the network handler that holds the ad's result.
 */
public class AdQualityAdapterManager {

    public final DirectMediationAdReferences directMediationAdReferences = new DirectMediationAdReferences();

    /**
     * The mediation platforms that have verifiers for banners, interstitials and rewarded ads.
     */
    private static final Set<AdSdk> MEDIATIONS = EnumSet.of(AdSdk.APPODEAL, AdSdk.AUTOMATTIC, AdSdk.CUSTOM,
            AdSdk.MESON, AdSdk.XMEDIATOR);

    /**
     * One verifier per mediation platform and format, made on first use.
     */
    private final Map<AdSdk, Map<AdFormat, AdVerifierBase>> verifiers = new EnumMap<>(AdSdk.class);

    /**
     * Volatile because it is read and written without a lock.
     */
    private volatile boolean mediationIntegrated;

    public AdQualityAdapterManager() {
    }

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }

    public void setMediationIntegrated(boolean mediationIntegrated) {
        this.mediationIntegrated = mediationIntegrated;
    }

    /**
     * Stops and drops every ad in every format.
     */
    public void removeAllViews() {
        // Unlike references.a(), this also calls onAdDestroyed on every handler.
        directMediationAdReferences.removeAll();
    }

    /**
     * Each view is looked up as a banner only; a view verified under another format is left alone.
     */
    public void removeBannerViews(List<ViewGroup> views) {
        for (ViewGroup view : views) {
            directMediationAdReferences.remove(AdFormat.BANNER, view);
        }
    }

    public void removeAd(AdFormat adFormat, Object ad) {
        directMediationAdReferences.remove(adFormat, ad);
    }

    /**
     * Verifies an ad that the mediation platform loaded, on the network that served it. The
     * listener hears the result, or TIMEOUT when none comes within timeoutMillis (null for the
     * default). WAIT_FOR_DIAGNOSING asks the platform to wait for that result before showing.
     */
    public VerificationStatus verifyAd(AdSdk mediationSdk, AdFormat adFormat, Object adObject, String adContent,
                                       AdSdk adNetworkSdk, String mediationUnitId, String adNetworkUnitId,
                                       String mediationCid, String adNetworkCid, Map<String, Object> extraData,
                                       AdQualityListener listener, Long timeoutMillis) {
        AdVerifierBase verifier = getVerifier(mediationSdk, adFormat);
        // A platform outside MEDIATIONS, or a format without a verifier, lands here: the listener
        // hears AD_NETWORK_NOT_SUPPORTED and the platform is told not to wait.
        if (verifier == null) {
            if (listener != null) {
                listener.onAdNotVerified(adObject, adFormat, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                        adNetworkSdk.getId(), adNetworkSdk.getName(), System.currentTimeMillis());
            }
            return VerificationStatus.DO_NOT_WAIT;
        }
        // The timeout wrapper is made only for a given listener; with none, the verifier gets
        // null.
        TimeoutAdQualityListener timeoutListener = listener != null ? new TimeoutAdQualityListener(listener, timeoutMillis) : null;
        VerificationStatus status = verifier.verifyAd(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId,
                mediationCid, adNetworkCid, extraData, timeoutListener);
        // The handler the verifier holds after this call is stored under the ad, so later result
        // lookups and removal find it; with none, the ad is not tracked.
        if (verifier.adNetworkHandler != null) {
            directMediationAdReferences.put(adFormat, adObject, verifier.adNetworkHandler);
        }
        return status;
    }

    /**
     * Tells that the ad given to verifyAd is shown; from then on its results go to displayListener.
     */
    public void onAdDisplayed(AdSdk mediationSdk, AdFormat adFormat, Object adObject, String adContent,
                              AdSdk adNetworkSdk, String mediationUnitId, String adNetworkUnitId,
                              String mediationCid, String adNetworkCid, Map<String, Object> extraData,
                              AdQualityListener displayListener) {
        AdVerifierBase verifier = getVerifier(mediationSdk, adFormat);
        // An unsupported pair is ignored without telling displayListener.
        if (verifier != null) {
            verifier.onAdDisplayed(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid,
                    adNetworkCid, extraData, displayListener);
        }
    }

    /**
     * The verifier that the format's factory builds for the mediation platform; null for a pair
     * without one.
     */
    private synchronized AdVerifierBase getVerifier(AdSdk mediationSdk, AdFormat adFormat) {
        if (!MEDIATIONS.contains(mediationSdk)) {
            return null;
        }
        Map<AdFormat, AdVerifierBase> byFormat = verifiers.get(mediationSdk);
        if (byFormat == null) {
            byFormat = new EnumMap<>(AdFormat.class);
            verifiers.put(mediationSdk, byFormat);
        }
        AdVerifierBase verifier = byFormat.get(adFormat);
        if (verifier == null) {
            // No ad, listener or container yet: the verifier is shared by every ad of this
            // platform and format.
            MediationParams params = new MediationParams(mediationSdk, null, null, null);
            try {
                AdController controller = switch (adFormat) {
                    case BANNER -> BannerAdapterFactory.createBannerAdapter(params);
                    case INTERSTITIAL -> InterstitialAdFactory.createInterstitial(params);
                    case REWARDED -> RewardedAdFactory.createRewardedAd(params);
                    // Any format other than these three has no verifier.
                    default -> null;
                };
                // Only an AdVerifierBase is cached; anything else gives null, and the factory is
                // asked again on the next call.
                if (controller instanceof AdVerifierBase) {
                    verifier = (AdVerifierBase) controller;
                    byFormat.put(adFormat, verifier);
                }
            } catch (UnsupportedFormatException e) {
                // Not cached either, so an unsupported pair is retried on each call.
                return null;
            }
        }
        return verifier;
    }

    /**
     * The handlers of the verified ads, per format; the ads are held weakly.
     */
    public static class DirectMediationAdReferences {

        /**
         * Inner maps are WeakHashMaps: an entry goes away once its ad is collected, without
         * onAdDestroyed being called. Ads are matched by equals.
         */
        private final Map<AdFormat, Map<Object, AdEventListener>> references = new EnumMap<>(AdFormat.class);

        public synchronized void put(AdFormat adFormat, Object ad, AdEventListener handler) {
            Map<Object, AdEventListener> handlers = references.get(adFormat);
            if (handlers == null) {
                handlers = new WeakHashMap<>();
                references.put(adFormat, handlers);
            }
            handlers.put(ad, handler);
        }

        /**
         * Drops every reference without stopping the handlers.
         */
        public synchronized void a() {
            references.clear();
        }

        /**
         * The result of an interstitial ad; UNKNOWN for an ad not verified here.
         */
        public AdResult a(Object ad) {
            // Read under the same lock as put and remove.
            return getResult(AdFormat.INTERSTITIAL, ad);
        }

        /**
         * The result of a rewarded ad; UNKNOWN for an ad not verified here.
         */
        public AdResult c(Object ad) {
            return getResult(AdFormat.REWARDED, ad);
        }

        private synchronized AdResult getResult(AdFormat adFormat, Object ad) {
            Map<Object, AdEventListener> handlers = references.get(adFormat);
            AdEventListener handler = handlers != null ? handlers.get(ad) : null;
            // A fresh UNKNOWN result each time; changing it does not affect any tracked ad.
            return handler != null ? handler.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
        }

        synchronized void remove(AdFormat adFormat, Object ad) {
            Map<Object, AdEventListener> handlers = references.get(adFormat);
            AdEventListener handler = handlers != null ? handlers.remove(ad) : null;
            // An ad that is not tracked, or was already collected, is a no-op.
            if (handler != null) {
                handler.onAdDestroyed();
            }
        }

        synchronized void removeAll() {
            // Handlers are copied out and the map cleared before they are destroyed, so a handler
            // that reads these references while being destroyed finds them empty.
            List<AdEventListener> handlers = new ArrayList<>();
            for (Map<Object, AdEventListener> byAd : references.values()) {
                handlers.addAll(byAd.values());
            }
            references.clear();
            for (AdEventListener handler : handlers) {
                handler.onAdDestroyed();
            }
        }
    }
}
