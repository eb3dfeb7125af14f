/*
 * Intercepts a Mintegral banner's listener so the banner's load can be tracked while the publisher
 * still gets every callback. captureOriginalListener finds the publisher's listener inside the
 * banner view by reflective search, attachListener installs the proxy on the view, and clearAd
 * puts the publisher's listener back before the base cleanup. Each proxy callback forwards to the
 * captured listener when there is one. onLoadSuccessed first replaces the tracked status adapter
 * with one built for the current view. The capture reads whatever listener the view holds when it
 * runs, so it belongs before attachListener.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdapter2 extends BaseAdAdapter<MBBannerView> {

    /**
     * Null until captured and again after clearAd; while it is null, proxy callbacks forward
     * nothing.
     */
    public BannerAdListener originalListener = null;

    public final BannerAdListener listener = new BannerAdListener() {
        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            if (originalListener != null) {
                originalListener.closeFullScreen(mBridgeIds);
            }
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            if (originalListener != null) {
                originalListener.onClick(mBridgeIds);
            }
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            if (originalListener != null) {
                originalListener.onCloseBanner(mBridgeIds);
            }
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            if (originalListener != null) {
                originalListener.onLeaveApp(mBridgeIds);
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
            if (originalListener != null) {
                originalListener.onLoadFailed(mBridgeIds, s);
            }
        }

        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // Releasing first keeps the previous banner's state from outliving the adInstance that
            // replaces it.
            releaseAdInstance();
            adInstance = new MintegralBannerStatusAdapter(new AdNetworkParams(adStateHolder,
                    createAdData(adRef.get(), null, null),
                    adRef.get(),
                    eventBus,
                    ahListener,
                    null,
                    null,
                    null,
                    inAppBidding));
            adInstance.onAdLoaded(adRef.get());
            if (originalListener != null) {
                originalListener.onLoadSuccessed(mBridgeIds);
            }
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            if (originalListener != null) {
                originalListener.onLogImpression(mBridgeIds);
            }
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            if (originalListener != null) {
                originalListener.showFullScreen(mBridgeIds);
            }
        }
    };

    public MintegralBannerAdapter2(MediationParams mediationParams) {
        super(mediationParams);
        initAdapter();
    }

    public AdInfo2 createAdData(MBBannerView instance, String placementId, Object object) {
        // The placement argument becomes the custom id; the proxy passes null here.
        var data = new AdInfo2(AdSdk.MINTEGRAL, instance, AdFormat.BANNER);
        data.setCustomId(placementId);
        return data;
    }

    @Override
    public Object getAdListener() {
        // Returns null because the proxy is set on the view by attachListener and not handed out.
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // Reads the publisher's listener out of the banner view
        originalListener = ReflectionUtils.findObject(
                AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT,
                BannerAdListener.class,
                adRef.get(),
                3);
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setBannerAdListener(listener);
        }
    }

    @Override
    public void clearAd() {
        if (adRef != null && adRef.get() != null) {
            // The publisher's listener is restored on the view before the base cleanup runs, and
            // the field is cleared only afterwards.
            adRef.get().setBannerAdListener(originalListener);
        }
        super.clearAd();
        originalListener = null;
    }
}
