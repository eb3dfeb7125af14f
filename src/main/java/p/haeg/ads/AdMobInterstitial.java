/*
 * Wraps an AdMob interstitial so its load and full-screen events pass through this adapter before
 * reaching the publisher's own callbacks. The load callback builds ad data on a background thread
 * and asks AdNetworkRouter for a network-specific adapter. It then forwards the load to the
 * publisher and swaps the ad's full-screen callback for fullScreenListener, which relays each
 * event onward. clearAd puts the publisher's full-screen callback back before the base class
 * releases its state.
 */
package p.haeg.ads;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

public class AdMobInterstitial extends BaseAdAdapter<InterstitialAd> {

    /**
     * The publisher's load callback, taken from the mediation params' listener; the cast throws if
     * that listener is of another type.
     */
    public InterstitialAdLoadCallback adLoadCallback;

    /**
     * The full-screen callback the ad held before the swap; fullScreenListener forwards each event
     * to it.
     */
    public FullScreenContentCallback fullScreenCallback;

    public AdMobInterstitial(MediationParams param) {
        super(param);
        adLoadCallback = (InterstitialAdLoadCallback) param.getListener();
        initAdapter();
    }

    @Override
    public Object getAdListener() {
        return loadCallback;
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null && adInstance != null) {
            adRef.get().setFullScreenContentCallback(fullScreenListener);
        }
    }

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            CommonUtils.runOnBackground(() -> {
                // Drops any adapter from an earlier load before the new ad is tracked through a
                // weak reference.
                releaseAdInstance();
                adRef = new WeakReference<>(ad);
                // The mediation adapter class name falls back to the ADMOB name only when no ad
                // object is given.
                String adapterClassName = ad != null ? ad.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
                // Ad data is built from the callback argument, the ad that just loaded.
                AdInfo2 adData = createAdData(ad, null, null);
                MediationResponseUtils.reportMediationCredentials(ad.getResponseInfo(), adData);
                MediationResponseUtils.reportBiddingWinner(ad, adData, adapterClassName);
                adInstance = AdNetworkRouter.createInterstitialAdapter(AdSdk.ADMOB, adData.getAdUnitId(), adData.isBiddingAd(), adapterClassName, (new AdNetworkParams(adStateHolder, adData, ad, eventBus, ahListener, null, null, null, inAppBidding)));
                if (adInstance != null) {
                    adInstance.onAdLoaded(ad);
                } else {
                    // When the router returns no adapter for the serving network, the ad is
                    // reported as not verified with reason AD_NETWORK_NOT_SUPPORTED.
                    adStateHolder.reportNotVerified(adRef.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, ahListener);
                }
                if (adLoadCallback != null) {
                    adLoadCallback.onAdLoaded(ad);
                }
                // The callback is read after the publisher's onAdLoaded has run, so one set there
                // is captured before attachListener replaces it. attachListener swaps only when an
                // adapter exists; otherwise the publisher's callback stays on the ad.
                fullScreenCallback = ad.getFullScreenContentCallback();
                attachListener();
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (adLoadCallback != null) {
                adLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Releases the adapter on dismissal, then detaches this listener so the ad no longer
            // points back at the wrapper.
            releaseAdInstance();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (adRef != null && adRef.get() != null)
                adRef.get().setFullScreenContentCallback(null);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adRef != null && adRef.get() != null)
                adRef.get().setFullScreenContentCallback(null);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // Marks the state holder stopped before handing the shown ad object to the adapter.
            adStateHolder.markStopped();
            if (adInstance != null && adRef.get() != null) {
                adInstance.onAdObjectReady(adRef.get());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    @Override
    public void captureOriginalListener() {

    }

    @Override
    public void clearAd() {
        // Gives the publisher's callback back to the ad before releasing it
        if (adRef != null && adRef.get() != null && adInstance != null) {
            adRef.get().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        super.clearAd();
        adLoadCallback = null;
    }

    /**
     * contentId and tag are ignored; the ad unit ID comes from the ad itself.
     */
    public AdInfo2 createAdData(InterstitialAd ad, String contentId, Object tag) {
        return new AdInfo2(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, ad.getAdUnitId());
    }
}
