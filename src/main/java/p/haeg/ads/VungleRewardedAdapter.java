/*
 * Wraps Vungle's play callbacks for a rewarded ad. The app's PlayAdCallback is taken from the
 * mediation params, and getAdListener hands out callback, which updates the network adapter and
 * then forwards each event to the app. adInstance is created anew on every onAdStart, so clicks
 * and ends reach an adapter only after a start. Events before a start reach only the app callback.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleRewardedAdapter extends BaseAdAdapter<VungleRewardedAd> {

    /**
     * Null when the params carry no listener; the constructor's cast throws ClassCastException if
     * the listener is not a PlayAdCallback.
     */
    public final PlayAdCallback originalCallback;

    public final PlayAdCallback callback = new PlayAdCallback() {
        // The creative id callback is neither used nor forwarded to the app.
        @Override
        public void creativeId(String s) {
        }

        @Override
        public void onAdEnd(String placementId) {
            // The one-argument end only closes the adapter, while the three-argument form below
            // also stops it.
            if (adInstance != null) {
                adInstance.onAdClosed();
            }

            if (originalCallback != null) {
                originalCallback.onAdEnd(placementId);
            }
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }

            if (originalCallback != null) {
                originalCallback.onAdEnd(placementId, wasSuccessfulView, wasCallToActionClicked);
            }
        }

        @Override
        public void onAdStart(String placementId) {
            // Each start replaces any earlier adInstance without releasing it here.
            adInstance = createAdInstance(placementId);
            adInstance.onAdObjectReady(null);

            if (originalCallback != null) {
                originalCallback.onAdStart(placementId);
            }
        }

        @Override
        public void onAdViewed(String placementId) {
            if (originalCallback != null) {
                originalCallback.onAdViewed(placementId);
            }
        }

        @Override
        public void onAdClick(String placementId) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }

            if (originalCallback != null) {
                originalCallback.onAdClick(placementId);
            }
        }

        @Override
        public void onAdRewarded(String placementId) {
            if (originalCallback != null) {
                originalCallback.onAdRewarded(placementId);
            }
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            if (originalCallback != null) {
                originalCallback.onAdLeftApplication(placementId);
            }
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            if (originalCallback != null) {
                originalCallback.onError(placementId, exception);
            }
        }
    };

    public VungleRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);
        originalCallback = (PlayAdCallback) mediationParams.getListener();
        initAdapter();
    }

    /**
     * Nothing to save or attach: the original callback was taken from mediationParams and the
     * wrapper is handed out by getAdListener.
     */
    @Override
    public void captureOriginalListener() {

    }

    @Override
    public void attachListener() {
    }

    @Override
    public Object getAdListener() {
        return callback;
    }

    /**
     * The network instance for the ad that starts: Vungle's rewarded handler.
     */
    public AdEventListener createAdInstance(String placementId) {
        // Passes adRef itself as the ad object, and createAdData gets a null unit id, so the
        // override is set to null.
        return new VungleRewardedWrapper(new AdNetworkParams(
                adStateHolder,
                createAdData(adRef.get(), null, null),
                adRef,
                eventBus,
                ahListener,
                null,
                null,
                null,
                inAppBidding));
    }

    public AdInfo2 createAdData(VungleRewardedAd loadedAd, String adUnitId, Object adNetworkKey) {
        VungleRewardedAd ad = loadedAd;
        // The placement reference id becomes the ad unit id, and the adUnitId argument is stored
        // as the override.
        AdInfo2 adInfo = new AdInfo2(AdSdk.VUNGLE, loadedAd, AdFormat.REWARDED, ad.getPlacementReferenceId());
        adInfo.setAdUnitIdOverride(adUnitId);
        return adInfo;
    }

}
