/*
 * Intercepts a Mintegral interstitial's events by replacing the handler's listener with
 * internalListener, which forwards each event to the listener the handler had before. That
 * listener is found by reflection. Each successful load builds a new MintegralInterstitialAd
 * tracking instance. Show, close and click events reach that instance before they are forwarded,
 * and failures are only forwarded. The original listener must be captured before attachListener,
 * or forwarding has no target. clearAd restores it before the base cleanup.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialLoader extends BaseAdAdapter<MBInterstitialHandler> {
    @Nullable
    public InterstitialListener interstitialListener = null;

    public MintegralInterstitialLoader(@NonNull MediationParams params) {
        super(params);
        initAdapter();
    }

    @Override
    public void captureOriginalListener() {
        // Keeps the handler's existing listener for forwarding and for restoring later. It stays
        // null if reflection finds none.
        interstitialListener = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, adRef.get(), 3);
    }

    @Override
    public Object getAdListener() {
        return null;
    }

    @Override
    public void attachListener() {
        // After this, Mintegral delivers interstitial callbacks for this handler only to
        // internalListener.
        if (adRef != null && adRef.get() != null)
            adRef.get().setInterstitialListener(internalListener);
    }

    @Override
    public void clearAd() {
        if (adRef != null && adRef.get() != null)
            adRef.get().setInterstitialListener(interstitialListener);
        super.clearAd();
        interstitialListener = null;
    }

    public final InterstitialListener internalListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
            // Each successful load runs releaseAdInstance and then builds a new tracking instance. The
            // instance is created directly and is never null, so no check follows.
            releaseAdInstance();
            // No creative id is known at this point, so the ad info's custom id is null.
            MintegralInterstitialLoader.this.adInstance = new MintegralInterstitialAd(new AdNetworkParams(adStateHolder, createAdInfo(adRef.get(), null, null), adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            adInstance.onAdLoaded(adRef.get());
            if (interstitialListener != null) interstitialListener.onInterstitialLoadSuccess(mBridgeIds);
        }

        @Override
        public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
            if (interstitialListener != null) interstitialListener.onInterstitialLoadFail(mBridgeIds, s);
        }

        @Override
        public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
            // The tracking instance receives the MBridgeIds as its ad object, not the handler.
            if (adInstance != null) adInstance.onAdObjectReady(mBridgeIds);
            if (interstitialListener != null) interstitialListener.onInterstitialShowSuccess(mBridgeIds);
        }

        @Override
        public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
            if (interstitialListener != null) interstitialListener.onInterstitialShowFail(mBridgeIds, s);
        }

        @Override
        public void onInterstitialClosed(MBridgeIds mBridgeIds) {
            // Closing reports only onAdClosed to the tracking instance, with no stop call.
            if (adInstance != null) adInstance.onAdClosed();
            if (interstitialListener != null) interstitialListener.onInterstitialClosed(mBridgeIds);
        }

        @Override
        public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
            if (adInstance != null) adInstance.onAdClicked();
            if (interstitialListener != null) interstitialListener.onInterstitialAdClick(mBridgeIds);
        }
    };

    public AdInfo2 createAdInfo(@NonNull MBInterstitialHandler ad, @Nullable String initialTextRef, @Nullable Object rawAd) {
        AdInfo2 adInfo = new AdInfo2(AdSdk.MINTEGRAL, ad, AdFormat.INTERSTITIAL);
        adInfo.setCustomId(initialTextRef);
        return adInfo;
    }
}
