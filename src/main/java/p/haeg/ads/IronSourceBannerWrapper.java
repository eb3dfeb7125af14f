package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * ironSource banner handed in directly: the app puts this wrapper's listener on its banner; each load is checked by
 * the network's banner handler, and every event is passed on to the app's own listener.
 */
public class IronSourceBannerWrapper extends BaseAdAdapter<IronSourceBannerLayout> {

    public final BannerListener externalListener;

    public IronSourceBannerWrapper(MediationParams params) {
        super(params);
        // The app's listener may be null; each callback checks it before passing an event on.
        externalListener = (BannerListener) params.getListener();
    }

    @Override
    public Object getAdListener() {
        // The wrapper's listener, not the app's, so every event runs through the checks first.
        return listener;
    }

    @Override
    public void attachListener() {
    }

    public final BannerListener listener = new BannerListener() {
        @Override
        public void onBannerAdLoaded() {
            // A new handler on every load, after the state reset; the router gives none while the SDK is idle.
            releaseAdInstance();
            adInstance = AdNetworkRouter.createBannerAdapter(AdSdk.IRONSOURCE, null, true,
                    AdSdk.IRONSOURCE.getLowerCaseName(), new AdNetworkParams(adStateHolder,
                            new AdInfo2(AdSdk.IRONSOURCE, adRef.get(), AdFormat.BANNER), adRef.get(), eventBus,
                            ahListener, null, null, null, inAppBidding));
            if (adInstance != null) {
                adInstance.onAdLoaded(adRef.get());
            }
            if (externalListener != null) {
                externalListener.onBannerAdLoaded();
            }
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError error) {
            // A failed load goes only to the app; the handler is not told.
            if (externalListener != null) {
                externalListener.onBannerAdLoadFailed(error);
            }
        }

        @Override
        public void onBannerAdClicked() {
            // A click before the first load, or with no handler from the router, reaches only the
            // app.
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onBannerAdClicked();
            }
        }
    };
}
