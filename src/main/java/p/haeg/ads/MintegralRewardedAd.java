/*
 * Sits between a Mintegral MBRewardVideoHandler and the publisher's RewardVideoListener.
 * captureOriginalListener finds the publisher's listener by reflection, attachListener puts
 * internalListener on the handler, and clearAd puts the publisher's listener back before dropping
 * it. internalListener forwards each callback to the captured listener when there is one. On load
 * success it also builds a MintegralRewardedAdapter for the handler, and show, close and click
 * events reach that adapter once it exists.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedAd extends BaseAdAdapter<MBRewardVideoHandler> {

    public RewardVideoListener rewardListener = null;

    public MintegralRewardedAd(MediationParams adStateHolder) {
        super(adStateHolder);
        initAdapter();
    }

    @Override
    public Object getAdListener() {
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // Keeps the publisher's listener so the callbacks below can be forwarded to it
        rewardListener = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_REWARDED_LISTENER_OBJECT, RewardVideoListener.class,
                adRef.get(), 3);
    }

    @Override
    public void attachListener() {
        // Does nothing when the handler was never set or has already been collected.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setRewardVideoListener(internalListener);
        }
    }

    @Override
    public void clearAd() {
        // Puts the captured listener back before super.clearAd and clears the field afterwards. If
        // the capture found nothing, null is set on the handler.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setRewardVideoListener(rewardListener);
        }
        super.clearAd();
        rewardListener = null;
    }

    public final RewardVideoListener internalListener = new RewardVideoListener() {

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            // Every callback checks rewardListener first, because the reflective capture may have
            // found no listener. In that case nothing is forwarded.
            if (rewardListener != null) {
                rewardListener.onVideoLoadSuccess(ids);
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            // A new adapter is built on every successful load, replacing the one from any earlier
            // load. releaseAdInstance runs before it is built.
            releaseAdInstance();
            // The adapter gets the handler, the event bus, ahListener and inAppBidding, plus an
            // AdInfo2 from createWrapper with a null custom id.
            adInstance = new MintegralRewardedAdapter(new AdNetworkParams(
                    adStateHolder, createWrapper(adRef.get(), null,
                    null), adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            adInstance.onAdLoaded(adRef.get());
            // The publisher hears onLoadSuccess only after the adapter has handled the load.
            if (rewardListener != null) {
                rewardListener.onLoadSuccess(ids);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String message) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadFail(ids, message);
            }
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            // adInstance exists only after onLoadSuccess. Show, close and click events that come
            // before it are only forwarded.
            if (adInstance != null) {
                adInstance.onAdObjectReady(adRef.get());
            }
            if (rewardListener != null) {
                rewardListener.onAdShow(ids);
            }
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            if (adInstance != null) {
                // The adapter hears about the close before the publisher's onAdClose runs.
                adInstance.onAdClosed();
            }
            if (rewardListener != null) {
                rewardListener.onAdClose(ids, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds ids, String message) {
            if (rewardListener != null) {
                rewardListener.onShowFail(ids, message);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (rewardListener != null) {
                rewardListener.onVideoAdClicked(ids);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            if (rewardListener != null) {
                rewardListener.onVideoComplete(ids);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            if (rewardListener != null) {
                rewardListener.onEndcardShow(ids);
            }
        }
    };

    /**
     * Wraps the handler as a rewarded Mintegral AdInfo2 and stores adUnitIdOverride as its custom
     * id, which is null when onLoadSuccess calls it.
     */
    public AdInfo2 createWrapper(MBRewardVideoHandler ad, String adUnitIdOverride, Object renderer) {
        AdInfo2 adInfo2 = new AdInfo2(AdSdk.MINTEGRAL, ad, AdFormat.REWARDED);
        adInfo2.setCustomId(adUnitIdOverride);
        return adInfo2;
    }

}
