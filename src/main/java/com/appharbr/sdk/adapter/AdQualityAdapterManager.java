package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import p.haeg.ads.AdEventListener;

/**
 * Direct mediation: a mediation platform hands its ads over for verification. Keeps, for each ad
 * it verifies, the network handler that holds the ad's result.
 */
public class AdQualityAdapterManager {

    public final DirectMediationAdReferences directMediationAdReferences = new DirectMediationAdReferences();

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
        directMediationAdReferences.removeAll();
    }

    public void removeBannerViews(List<ViewGroup> views) {
        for (ViewGroup view : views) {
            directMediationAdReferences.remove(AdFormat.BANNER, view);
        }
    }

    public void removeAd(AdFormat adFormat, Object ad) {
        directMediationAdReferences.remove(adFormat, ad);
    }

    /**
     * The handlers of the verified ads, per format; the ads are held weakly.
     */
    public static class DirectMediationAdReferences {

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
            return handler != null ? handler.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
        }

        synchronized void remove(AdFormat adFormat, Object ad) {
            Map<Object, AdEventListener> handlers = references.get(adFormat);
            AdEventListener handler = handlers != null ? handlers.remove(ad) : null;
            if (handler != null) {
                handler.onAdDestroyed();
            }
        }

        synchronized void removeAll() {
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
