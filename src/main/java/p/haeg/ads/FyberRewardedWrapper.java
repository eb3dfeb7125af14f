/*
 * Wraps a Fyber rewarded ad so its events reach both an internal adapter and the publisher's own
 * listener. The wrapper listener is handed out through getAdListener; captureOriginalListener and
 * attachListener are empty, because the publisher listener arrives in MediationParams. Each time
 * the ad becomes available, onAvailable builds a fresh adapter through FyberRewardedFactory and
 * stores it in both adInstance and activeEventListener. Click, hide and show then reach that
 * listener before the publisher's. Callbacks that arrive before the first onAvailable skip the
 * internal side.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class FyberRewardedWrapper extends BaseAdAdapter<FyberRewardedAd> {

    /**
     * Taken from MediationParams by a cast; may be null, so every callback checks it before
     * forwarding.
     */
    public final RewardedListener publisherListener;

    public final RewardedListener rewardedListener = new RewardedListener() {

        @Override
        public void onAvailable(String str) {
            // Drops the previous instance, so each availability event starts with a new adapter
            // rather than reusing old state.
            releaseAdInstance();
            AdInfo2 adInfo2 = FyberRewardedWrapper.this.createImpression((FyberRewardedAd) FyberRewardedWrapper.this.adRef.get(), null, null);
            // createImpression takes the placement id from the ad object; the id delivered by this
            // callback is stored as the override.
            adInfo2.setAdUnitIdOverride(str);
            FyberRewardedWrapper.this.adInstance = new FyberRewardedFactory().createAdapter(new AdNetworkParams(FyberRewardedWrapper.this.adStateHolder, adInfo2, FyberRewardedWrapper.this.adRef.get(), FyberRewardedWrapper.this.eventBus, FyberRewardedWrapper.this.ahListener, null, null, null, FyberRewardedWrapper.this.inAppBidding));
            // activeEventListener mirrors adInstance, so if the factory returns null, later click,
            // hide and show events reach only the publisher.
            FyberRewardedWrapper.this.activeEventListener = FyberRewardedWrapper.this.adInstance;
            if (FyberRewardedWrapper.this.adInstance != null) {
                FyberRewardedWrapper.this.adInstance.onAdLoaded(FyberRewardedWrapper.this.adRef.get());
            }
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onAvailable(str);
            }
        }

        @Override
        public void onClick(String str) {
            if (FyberRewardedWrapper.this.activeEventListener != null) {
                FyberRewardedWrapper.this.activeEventListener.onAdClicked();
            }
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onClick(str);
            }
        }

        @Override
        public void onCompletion(String str, boolean z) {
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onCompletion(str, z);
            }
        }

        @Override
        public void onHide(String str) {
            if (FyberRewardedWrapper.this.activeEventListener != null) {
                FyberRewardedWrapper.this.activeEventListener.onAdClosed();
            }
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onHide(str);
            }
        }

        @Override
        public void onRequestStart(String str) {
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onRequestStart(str);
            }
        }

        @Override
        public void onShow(final String str, final ImpressionData impressionData) {
            // State is marked stopped at once, on the callback thread, before the internal
            // notification is posted.
            FyberRewardedWrapper.this.adStateHolder.markStopped();
            // onAdObjectReady runs later on another thread, so the publisher's onShow below may be
            // called first. The listener is read when the task runs, not when it is posted.
            CommonUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    if (FyberRewardedWrapper.this.activeEventListener != null) {
                        FyberRewardedWrapper.this.activeEventListener.onAdObjectReady(null);
                    }
                }
            });
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onShow(str, impressionData);
            }
        }

        @Override
        public void onShowFailure(String str, ImpressionData impressionData) {
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onShowFailure(str, impressionData);
            }
        }

        @Override
        public void onUnavailable(String str) {
            if (FyberRewardedWrapper.this.publisherListener != null) {
                FyberRewardedWrapper.this.publisherListener.onUnavailable(str);
            }
        }
    };

    /**
     * Set only in onAvailable; stays null until the ad first becomes available.
     */
    public AdEventListener activeEventListener;

    public FyberRewardedWrapper(MediationParams mediationParams) {
        super(mediationParams);
        // Assigned before initAdapter, so the publisher listener is in place during base setup.
        this.publisherListener = (RewardedListener) mediationParams.getListener();
        initAdapter();
    }

    /**
     * Requires a non-null ad, since the placement id is read from it. The custom id is whatever
     * str holds; the only call here passes null.
     */
    public AdInfo2 createImpression(FyberRewardedAd fyberRewardedAd, String str, Object obj) {
        AdInfo2 adInfo2 = new AdInfo2(AdSdk.FYBER, fyberRewardedAd, AdFormat.REWARDED, fyberRewardedAd.getPlacementId());
        adInfo2.setCustomId(str);
        return adInfo2;
    }

    @Override
    public Object getAdListener() {
        return this.rewardedListener;
    }

    /**
     * Nothing to capture: the publisher's listener already came from MediationParams.
     */
    @Override
    public void captureOriginalListener() {
    }

    /**
     * Nothing is attached to the ad; rewardedListener is exposed through getAdListener.
     */
    @Override
    public void attachListener() {
    }
}
