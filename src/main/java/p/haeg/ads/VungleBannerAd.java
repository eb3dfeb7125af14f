/*
 * Adapts a Vungle banner to BaseAdAdapter through an internal PlayAdCallback that forwards each
 * event to the integrator's callback taken from the params. On ad start it releases the previous
 * ad instance, builds a fresh AdInfo2 from the current wrapper with the placement id as custom id,
 * and feeds the wrapper's container to a new AdLoadCallbackHolder as a loaded ad. The
 * three-argument end event stops that holder. attachListener and detachListener do nothing, and
 * getAdListener returns the internal callback.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleBannerAd extends BaseAdAdapter<VungleNativeAdWrapper> {

    public final PlayAdCallback externalCallback;

    public VungleBannerAd(MediationParams mediationParams) {
        super(mediationParams);
        // Cast without a type check: a listener of another type throws ClassCastException here,
        // while null is allowed because every forward checks for it.
        externalCallback = (PlayAdCallback) mediationParams.getListener();
        // playCallback is a field initializer, so it already exists when initAdapter runs here.
        initAdapter();
    }

    @Override
    public Object getAdListener() {
        return playCallback;
    }

    @Override
    public void attachListener() {
        //Nothing to do here
    }

    @Override
    public void detachListener() {
        //Nothing to do here
    }

    public final PlayAdCallback playCallback = new PlayAdCallback() {
        // This one-argument end event only forwards and does not stop adInstance.
        @Override
        public void onAdEnd(String placementId) {
            if (null != externalCallback) {
                externalCallback.onAdEnd(placementId);
            }
        }

        @Override
        public void onAdStart(String placementId) {
            // The earlier instance is released before the adInstance field is overwritten below.
            releaseAdInstance();
            // adRef must hold a wrapper at this point, or the get() calls here and below
            // throw.
            AdInfo2 adInfo = createAdUnit(adRef.get(), null, null);
            // The placement id from the event becomes the ad info's custom id.
            adInfo.setCustomId(placementId);
            adInstance = new AdLoadCallbackHolder(new AdNetworkParams(adStateHolder, adInfo,
                    adRef.get().getContainer(), eventBus, ahListener, null, null, null, inAppBidding));
            // The container is reported as loaded at start time, before the integrator's onAdStart
            // is forwarded.
            adInstance.onAdLoaded(adRef.get().getContainer());
            if (null != externalCallback) {
                externalCallback.onAdStart(placementId);
            }
        }

        // Stops the internal instance before forwarding the end with its completed and click
        // flags.
        @Override
        public void onAdEnd(final String placementId, final boolean completed, final boolean isCTAClicked) {
            // Null until a start event has built an instance.
            if (null != adInstance) {
                adInstance.onStop();
            }
            if (null != externalCallback) {
                externalCallback.onAdEnd(placementId, completed, isCTAClicked);
            }
        }

        @Override
        public void onError(final String placementId, final VungleException exception) {
            if (null != externalCallback) {
                externalCallback.onError(placementId, exception);
            }
        }

        @Override
        public void onAdViewed(final String placementId) {
            if (null != externalCallback) {
                externalCallback.onAdViewed(placementId);
            }
        }

        @Override
        public void onAdClick(String placementId) {
            if (null != externalCallback) {
                externalCallback.onAdClick(placementId);
            }
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            if (null != externalCallback) {
                externalCallback.onAdLeftApplication(placementId);
            }
        }

        // Creative ids from the SDK are dropped, not forwarded to externalCallback.
        @Override
        public void creativeId(String creativeId) {

        }

        @Override
        public void onAdRewarded(String placementId) {
            if (null != externalCallback) {
                externalCallback.onAdRewarded(placementId);
            }
        }
    };

    /**
     * Ignores adId and object and always builds VUNGLE info in the BANNER format around the
     * wrapper.
     */
    public AdInfo2 createAdUnit(VungleNativeAdWrapper vungle, String adId, Object object) {
        return new AdInfo2(AdSdk.VUNGLE, vungle, AdFormat.BANNER);
    }
}
