/*
 * Intercepts Vungle banner play callbacks so the adapter tracks each playback and then forwards
 * the event to the publisher's callback, if one was given. On ad start it releases any previous ad
 * instance, builds a new load-callback holder around the banner held in adRef and reports it as
 * loaded. The one-argument onAdEnd stops that instance. The SDK receives adCallback through
 * getAdListener, so attachListener and detachListener do nothing.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class VungleBannerAdapter extends BaseAdAdapter<VungleBanner> {

    /**
     * Publisher's callback, cast from the mediation params; it may be null, so each forward checks
     * it first.
     */
    public final PlayAdCallback userCallback;

    public VungleBannerAdapter(MediationParams mediationAdParams) {
        super(mediationAdParams);
        this.userCallback = (PlayAdCallback) mediationAdParams.getListener();
        initAdapter();
    }

    @Override
    public void attachListener() {
        // no op
    }

    @Override
    public void detachListener() {
        // no op
    }

    @Override
    public Object getAdListener() {
        return adCallback;
    }

    public final PlayAdCallback adCallback = new PlayAdCallback() {
        // The creative id is neither used nor forwarded to the publisher.
        @Override
        public void creativeId(String s) {
        }

        // This three-argument end only forwards the event; stopping the tracked instance happens
        // in the one-argument onAdEnd.
        @Override
        public void onAdEnd(String s, boolean b, boolean b1) {
            if (userCallback != null) {
                userCallback.onAdEnd(s, b, b1);
            }
        }

        @Override
        public void onAdStart(String s) {
            releaseAdInstance();
            // The holder is built when play starts rather than at load, so tracking begins with
            // playback; no container view is passed.
            adInstance = new AdLoadCallbackHolder(new AdNetworkParams(adStateHolder, createAdInfo(adRef.get(),null,null), adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            adInstance.onAdLoaded(adRef.get());

            if (userCallback != null) {
                userCallback.onAdStart(s);
            }
        }

        @Override
        public void onAdEnd(String s) {
            if (adInstance != null) {
                adInstance.onStop();
            }
            if (userCallback != null) {
                userCallback.onAdEnd(s);
            }
        }

        @Override
        public void onAdClick(String placementReferenceId) {
            if (userCallback != null) {
                userCallback.onAdClick(placementReferenceId);
            }
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            if (userCallback != null) {
                userCallback.onAdRewarded(placementReferenceId);
            }
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {
            if (userCallback != null) {
                userCallback.onAdLeftApplication(placementReferenceId);
            }
        }

        @Override
        public void onAdViewed(String placementReferenceId) {
            if (userCallback != null) {
                userCallback.onAdViewed(placementReferenceId);
            }
        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            if (userCallback != null) {
                userCallback.onError(placementReferenceId, exception);
            }
        }
    };

    /**
     * The ad unit id and request object are unused; the info carries only the SDK, the banner and
     * the format.
     */
    public AdInfo2 createAdInfo(VungleBanner adObject, String adUnitId, Object admobAdManagerRequestObj) {
        return new AdInfo2(AdSdk.VUNGLE, adObject, AdFormat.BANNER);
    }
}
