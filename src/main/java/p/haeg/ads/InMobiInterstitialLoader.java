/*
 * Intercepts an InMobi interstitial's events by replacing its listener with internalListener,
 * which forwards each event to the listener the ad already had. That listener is found by
 * reflection. Each successful load replaces the tracking adInstance with one from AdNetworkRouter,
 * named after the bid's buyer when one is given. Display, dismiss and click events reach that
 * instance before they are forwarded. captureOriginalListener must run before attachListener, or
 * the forwarding target is null and events are not passed on. clearAd puts the original listener
 * back before the base cleanup.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitialLoader extends BaseAdAdapter<InMobiInterstitial> {
    @Nullable
    public InterstitialAdEventListener interstitialListener = null;

    public InMobiInterstitialLoader(@NonNull MediationParams params) {
        super(params);
        initAdapter();
    }

    @Override
    public void captureOriginalListener() {
        // Keeps the ad's existing listener so that internalListener can forward to it and clearAd
        // can restore it. The field stays null if the search finds nothing.
        interstitialListener = ReflectionUtils.findObject(AdObjectType.INMOBI_INTERSTITIAL_LISTENER, InterstitialAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public Object getAdListener() {
        return null;
    }

    @Override
    public void attachListener() {
        // From here on, InMobi delivers every callback for this ad to internalListener only.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(internalListener);
    }

    @Override
    public void clearAd() {
        // The original listener has to go back on the ad before the field is nulled below. In the
        // reverse order, null would be set as the ad's listener.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(interstitialListener);
        super.clearAd();
        interstitialListener = null;
    }

    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            handleLoadSucceeded(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            handleLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @Nullable Map<Object, Object> map) {
            handleClicked(inMobiInterstitial, map);
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            handleFetchSuccessful(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // Display marks the state holder stopped, then gives the current ad object to the
            // tracking instance, and only then forwards the event.
            adStateHolder.markStopped();
            if (adInstance != null) {
                adInstance.onAdObjectReady(adRef.get());
            }
            if (interstitialListener != null) {
                interstitialListener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (interstitialListener != null) interstitialListener.onAdDisplayFailed(inMobiInterstitial);
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (interstitialListener != null) interstitialListener.onAdWillDisplay(inMobiInterstitial);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            // Dismissal both closes and stops the tracking instance before the original listener
            // hears of it.
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
            if (interstitialListener != null) interstitialListener.onAdDismissed(inMobiInterstitial);
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (interstitialListener != null) interstitialListener.onUserLeftApplication(inMobiInterstitial);
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @Nullable Map<Object, Object> map) {
            if (interstitialListener != null) interstitialListener.onRewardsUnlocked(inMobiInterstitial, map);
        }


        private void handleLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // The previous tracking instance is released first, so a reload does not leave two
            // instances alive.
            releaseAdInstance();
            // optString falls back to the SDK's own name when the key is absent. Bid info with
            // buyerName "X" gives "X". No bid info at all also gives the InMobi name.
            String networkName = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            // The router may return null. Every later use of adInstance is therefore null-checked.
            InMobiInterstitialLoader.this.adInstance = AdNetworkRouter.createInterstitialAdapter(AdSdk.INMOBI, null, false,
                    networkName, new AdNetworkParams(adStateHolder, createAdInfo(adRef.get(), adMetaInfo.getCreativeID(), adMetaInfo), adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            if (adInstance != null) {
                adInstance.onAdLoaded(adRef.get());
            }
            if (interstitialListener != null) interstitialListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
        }

        private void handleLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (interstitialListener != null) interstitialListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        }

        private void handleFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (interstitialListener != null) interstitialListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
        }

        private void handleClicked(@NonNull InMobiInterstitial inMobiInterstitial, @Nullable Map<Object, Object> map) {
            if (adInstance != null) adInstance.onAdClicked();
            if (interstitialListener != null) interstitialListener.onAdClicked(inMobiInterstitial, map);
        }
    };

    public AdInfo2 createAdInfo(@NonNull InMobiInterstitial ad, @Nullable String initialTextRef, @Nullable Object rawAd) {
        AdInfo2 adInfo = new AdInfo2(AdSdk.INMOBI, ad, AdFormat.INTERSTITIAL);
        // The creative id reported at load time becomes the custom id. A null id is stored as
        // given.
        adInfo.setCustomId(initialTextRef);
        return adInfo;
    }
}
