/*
 * Wraps a Facebook rewarded video ad so its events are tracked internally and also passed through
 * to the publisher's S2S listener taken from the mediation params. getAdObject and getAdListener
 * both hand out the wrapping listener, which the caller installs in place of the publisher's. When
 * the ad held in adRef loads, any previous handler is released and a new FacebookRewardedAdapter
 * is built and told the ad loaded; impression, click and close events then reach that handler.
 * After clearAd drops the publisher listener, events are still tracked but no longer forwarded.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

public class FacebookRewardedAd extends BaseAdAdapter<RewardedVideoAd> {

    public S2SRewardedVideoAdListener delegateListener;

    public FacebookRewardedAd(MediationParams mediationParams) {
        super(mediationParams);
        this.delegateListener = (S2SRewardedVideoAdListener) mediationParams.getListener();
    }

    @Override
    public Object getAdObject() {
        return this.rewardedListener;
    }

    @Override
    public Object getAdListener() {
        return getAdObject();
    }

    // Forwards every event to the publisher's listener after reporting it internally
    public final S2SRewardedVideoAdListener rewardedListener = new S2SRewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            if (delegateListener != null) {
                delegateListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The impression callback is the signal that the shown ad object is ready for the
            // handler.
            if (adInstance != null) {
                adInstance.onAdObjectReady(ad);
            }

            if (delegateListener != null) {
                delegateListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            if (adInstance != null) {
                adInstance.onAdClosed();
            }

            if (delegateListener != null) {
                delegateListener.onRewardedVideoClosed();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the ad this adapter tracks gets a new handler; a load for any other ad is still
            // forwarded to the publisher below.
            if (adRef.get() == ad) {
                releaseAdInstance();
                adInstance = new FacebookRewardedAdapter(new AdNetworkParams(
                        adStateHolder,
                        createAdInfo((RewardedVideoAd) adRef.get(), null, null),
                        adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
                adInstance.onAdLoaded(adRef.get());
            }

            if (delegateListener != null) {
                delegateListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }

            if (delegateListener != null) {
                delegateListener.onAdClicked(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors, reward results and completion go only to the publisher; the handler never
            // sees them.
            if (delegateListener != null) {
                delegateListener.onError(ad, adError);
            }
        }

        @Override
        public void onRewardServerSuccess() {
            if (delegateListener != null) {
                delegateListener.onRewardServerSuccess();
            }
        }

        @Override
        public void onRewardServerFailed() {
            if (delegateListener != null) {
                delegateListener.onRewardServerFailed();
            }
        }
    };

    public AdInfo2 createAdInfo(RewardedVideoAd adObject, String cidKey, Object cid) {
        // cidKey and cid are ignored; the placement id is read straight from the Facebook ad.
        return new AdInfo2(AdSdk.FACEBOOK, adObject, AdFormat.REWARDED, adObject.getPlacementId());
    }

    @Override
    public void captureOriginalListener() {

    }

    @Override
    public void clearAd() {
        super.clearAd();
        this.delegateListener = null;
    }

    @Override
    public void attachListener() {

    }
}
