/*
 * Wraps a Fyber banner so that each banner callback passes through a proxy listener before
 * reaching the publisher's listener, which is taken from the mediation params. Most callbacks only
 * forward. onShow also replaces the tracked ad instance with a new status adapter built from the
 * current wrapper and reports it loaded against the wrapper's container. getAdListener hands out
 * the proxy, while captureOriginalListener and attachListener do nothing, since the delegate is
 * fixed in the constructor.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

public class FyberBannerAdapter2 extends BaseAdAdapter<FyberBannerWrapper> {

    /**
     * The publisher's listener from the mediation params; when it is null, each callback still
     * runs its own work here and forwards nothing.
     */
    public final BannerListener delegate;

    public final BannerListener listener = new BannerListener() {
        @Override
        public void onClick(String placementId) {
            var listener = delegate;
            if (listener != null) {
                listener.onClick(placementId);
            }
        }

        @Override
        public void onError(String placementId, BannerError error) {
            var listener = delegate;
            if (listener != null) {
                listener.onError(placementId, error);
            }
        }

        @Override
        public void onLoad(String placementId) {
            var listener = delegate;
            if (listener != null) {
                listener.onLoad(placementId);
            }
        }

        @Override
        public void onRequestStart(String placementId) {
            var listener = delegate;
            if (listener != null) {
                listener.onRequestStart(placementId);
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            // Runs first, so the previous ad's state is cleared before adInstance is replaced.
            releaseAdInstance();
            // createAdData ignores its placement and object arguments and reads the placement from
            // the wrapper, so the placement id from the callback is set on the ad data afterwards.
            var ad = createAdData(adRef.get(), null, null);
            ad.setAdUnitId(placementId);
            adInstance = new FyberBannerStatusAdapter(new AdNetworkParams(adStateHolder, ad, adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            if (adInstance != null) {
                adInstance.onAdLoaded(adRef.get().getContainer());
            }
            var listener = delegate;
            if (listener != null) {
                listener.onShow(placementId, impressionData);
            }
        }
    };

    public FyberBannerAdapter2(MediationParams mediationParams) {
        super(mediationParams);
        // The cast throws ClassCastException if the params hold a listener that is not a
        // BannerListener.
        delegate = (BannerListener) mediationParams.getListener();
        initAdapter();
    }

    public AdInfo2 createAdData(FyberBannerWrapper instance, String placementId, Object object) {
        return new AdInfo2(AdSdk.FYBER, instance.getContainer(), AdFormat.BANNER, instance.getPlacementId());
    }

    @Override
    public Object getAdListener() {
        return listener;
    }

    @Override
    public void captureOriginalListener() {}

    @Override
    public void attachListener() {}
}
