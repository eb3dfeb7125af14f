/*
 * Intercepts the callbacks of a Mintegral interstitial video handler. captureOriginalListener uses
 * ReflectionUtils to find the listener already set on the handler. attachListener replaces it with
 * internalListener, which first informs adInstance of close, show and click events and then
 * forwards every callback to the saved listener. clearAd puts the saved listener back before the
 * base cleanup. getAdListener returns null because the listener is installed directly on the
 * handler.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialWrapper extends BaseAdAdapter<MBInterstitialVideoHandler> {

    public final InterstitialVideoListener internalListener = new InterstitialVideoListener() {

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // The internal adapter learns of the close before the publisher's listener does.
            if (MintegralInterstitialWrapper.this.adInstance != null) {
                MintegralInterstitialWrapper.this.adInstance.onAdClosed();
            }
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            if (MintegralInterstitialWrapper.this.adInstance != null) {
                // The Mintegral ids object is passed as the ready ad object.
                MintegralInterstitialWrapper.this.adInstance.onAdObjectReady(mBridgeIds);
            }
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onEndcardShow(mBridgeIds);
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // Every successful load resets state and replaces adInstance. Here it is built with
            // the handler object itself rather than the reference.
            releaseAdInstance();
            // The impression is built from the handler in adRef, with no placement id and a null
            // custom id.
            MintegralInterstitialWrapper.this.adInstance = new MintegralInterstitialAd(new AdNetworkParams(MintegralInterstitialWrapper.this.adStateHolder, MintegralInterstitialWrapper.this.createImpression((MBInterstitialVideoHandler) MintegralInterstitialWrapper.this.adRef.get(), null, null), MintegralInterstitialWrapper.this.adRef.get(), MintegralInterstitialWrapper.this.eventBus, MintegralInterstitialWrapper.this.ahListener, null, null, null, MintegralInterstitialWrapper.this.inAppBidding));
            MintegralInterstitialWrapper.this.adInstance.onAdLoaded(MintegralInterstitialWrapper.this.adRef.get());
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String str) {
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onShowFail(mBridgeIds, str);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (MintegralInterstitialWrapper.this.adInstance != null) {
                MintegralInterstitialWrapper.this.adInstance.onAdClicked();
            }
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String str) {
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onVideoLoadFail(mBridgeIds, str);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (MintegralInterstitialWrapper.this.originalListener != null) {
                MintegralInterstitialWrapper.this.originalListener.onVideoLoadSuccess(mBridgeIds);
            }
        }
    };

    /**
     * Null until captured; if the lookup finds nothing, callbacks reach only adInstance.
     */
    public InterstitialVideoListener originalListener;

    public MintegralInterstitialWrapper(MediationParams mediationParams) {
        super(mediationParams);
        this.originalListener = null;
        initAdapter();
    }

    @Override
    public void captureOriginalListener() {
        // Must run while the publisher's listener is still on the handler, that is, before
        // attachListener replaces it, or it cannot be found.
        this.originalListener = (InterstitialVideoListener) ReflectionUtils.findObject(AdObjectType.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT, InterstitialVideoListener.class, this.adRef.get(), 3);
    }

    @Override
    public void attachListener() {
        // With no handler reference, or a collected one, nothing is attached and callbacks go
        // straight to the publisher's listener.
        if (this.adRef != null && this.adRef.get() != null) {
            this.adRef.get().setInterstitialVideoListener(this.internalListener);
        }
    }

    @Override
    public Object getAdListener() {
        return null;
    }

    @Override
    public void clearAd() {
        if (this.adRef != null && this.adRef.get() != null) {
            // The handler gets its original listener back first; originalListener is cleared only
            // afterwards, so this step does not install null.
            this.adRef.get().setInterstitialVideoListener(this.originalListener);
        }
        super.clearAd();
        this.originalListener = null;
    }

    public AdInfo2 createImpression(MBInterstitialVideoHandler mBInterstitialVideoHandler, String str, Object obj) {
        // Unlike the Fyber wrapper, no placement id is passed to AdInfo2.
        AdInfo2 adInfo2 = new AdInfo2(AdSdk.MINTEGRAL, mBInterstitialVideoHandler, AdFormat.INTERSTITIAL);
        adInfo2.setCustomId(str);
        return adInfo2;
    }
}
