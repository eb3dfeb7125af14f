package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.banners.BannerView;

/**
 * Unity banner handed in directly: the app puts this wrapper's listener on its BannerView; each load of that banner
 * is checked by the network's banner handler, and every event is passed on to the app's own listener.
 */
public class UnityBannerWrapper extends BaseAdAdapter<BannerView> {

    public final BannerView.IListener externalListener;

    public UnityBannerWrapper(MediationParams params) {
        super(params);
        // A listener of another type fails here with ClassCastException. A null one is allowed and
        // is then never called.
        externalListener = (BannerView.IListener) params.getListener();
    }

    @Override
    public Object getAdListener() {
        return listener;
    }

    /**
     * Nothing to attach: the app puts getAdListener's listener on its BannerView itself.
     */
    @Override
    public void attachListener() {
    }

    public final BannerView.IListener listener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // Only the banner this wrapper holds gets a new handler. Events for other banners
            // reach only the app's listener.
            if (bannerView != null && bannerView == adRef.get()) {
                // The previous handler is released so each load is checked by a fresh one.
                releaseAdInstance();
                adInstance = AdNetworkRouter.createBannerAdapter(AdSdk.UNITY, bannerView.getPlacementId(), true,
                        AdSdk.UNITY.getLowerCaseName(), new AdNetworkParams(adStateHolder,
                                new AdInfo2(AdSdk.UNITY, bannerView, AdFormat.BANNER, bannerView.getPlacementId()),
                                bannerView, eventBus, ahListener, null, null, null, inAppBidding));
                // When no handler is made for this banner, its clicks are not reported either.
                if (adInstance != null) {
                    adInstance.onAdLoaded(bannerView);
                }
            }
            if (externalListener != null) {
                externalListener.onBannerLoaded(bannerView);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onBannerClick(bannerView);
            }
        }
    };
}
