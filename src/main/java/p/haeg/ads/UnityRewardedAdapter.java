/*
 * Tracks a Unity Ads rewarded ad through a listener registered globally with UnityAds rather than
 * one attached to the ad. attachListener registers adsListener, and clearAd unregisters it before
 * base cleanup. Every callback first checks that the weakly held ad still exists and that the
 * callback's placement matches the ad's, ignoring the case of the text. A ready event replaces
 * adInstance with a fresh UnityLoadedAd, a start event marks the state and signals that the object
 * is ready, and a finish event closes and stops the instance.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.unity.rewarded.UnityRewardedAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityRewardedAdapter extends BaseAdAdapter<UnityRewardedAd> {

    /**
     * A single instance, so addListener and removeListener refer to the same object.
     */
    public final UnityAdsListener adsListener = new UnityAdsListener();

    public UnityRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);
        initAdapter();
    }

    /**
     * The unit's placement id comes from the ad itself; the placementId argument only becomes the
     * override, which is null when called from onUnityAdsReady.
     */
    public AdInfo2 createAdUnit(UnityRewardedAd adSdk, String placementId, Object adTagHolder) {
        AdInfo2 adUnit = new AdInfo2(AdSdk.UNITY, adSdk, AdFormat.REWARDED, adSdk.getPlacementId());
        adUnit.setAdUnitIdOverride(placementId);
        return adUnit;
    }

    @Override
    public Object getAdListener() {
        // Null because events arrive through the global UnityAds listener instead.
        return null;
    }

    @Override
    public void attachListener() {
        UnityAds.addListener(adsListener);
    }

    @Override
    public void captureOriginalListener() {

    }

    @Override
    public void clearAd() {
        // Unregisters the shared listener so this adapter stops receiving global callbacks.
        UnityAds.removeListener(adsListener);
        super.clearAd();
    }

    public class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // UnityAds reports events for every placement, so others are dropped; for example,
            // "Rewarded_Android" matches "rewarded_android".
            if (adRef.get() == null || !placementId.equalsIgnoreCase(adRef.get().getPlacementId())) {
                return;
            }

            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            if (adRef.get() == null || !placementId.equalsIgnoreCase(adRef.get().getPlacementId())) {
                return;
            }
            // Releasing the previous instance first means repeated ready events leave only one
            // live UnityLoadedAd.
            releaseAdInstance();

            adInstance = new UnityLoadedAd(new AdNetworkParams(
                    adStateHolder,
                    createAdUnit(adRef.get(), null, null),
                    adRef.get(),
                    eventBus,
                    ahListener,
                    null,
                    null,
                    null,
                    inAppBidding
            ));
            adInstance.onAdLoaded(adRef.get());
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (adRef.get() == null || !placementId.equalsIgnoreCase(adRef.get().getPlacementId())) {
                return;
            }
            adStateHolder.markStopped();
            
            // If start arrives before any ready event, there is no instance to notify.
            if (adInstance != null) {
                adInstance.onAdObjectReady(adRef.get());
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

        }
    }
}
