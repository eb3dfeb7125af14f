/*
 * Tracks a Unity interstitial through a listener added to the global UnityAds listener list at
 * construction and removed in clearAd. Every callback ignores placements whose id differs from the
 * wrapped ad's surfacing id, compared case-insensitively. On ready, any earlier handler is
 * released and replaced with a new UnityAdInstance. On start, the state holder is marked stopped
 * and the handler is told the ad object is ready. On finish, the handler reports a close and then
 * a stop.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.unity.interstitial.UnityInterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdapter extends BaseAdAdapter<UnityInterstitialAd> {

    /**
     * The field initializer runs before the constructor body, so attachListener, reached through
     * initAdapter, adds a non-null listener.
     */
    public final UnityAdsListener unityListener = new UnityAdsListener();

    public UnityInterstitialAdapter(MediationParams params) {
        super(params);
        initAdapter();
    }


    @Override
    public Object getAdListener() {
        return null;
    }

    @Override
    public void captureOriginalListener() {

    }

    @Override
    public void attachListener() {
        UnityAds.addListener(unityListener);
    }

    public AdInfo2 buildAdData(UnityInterstitialAd object, String adUnitId, Object customData) {
        AdInfo2 adInfo = new AdInfo2(AdSdk.UNITY, object, AdFormat.INTERSTITIAL, object.getSurfacingId());
        adInfo.setAdUnitId(adUnitId);
        return adInfo;
    }

    @Override
    public void clearAd() {
        // Removed before the base cleanup nulls the fields that the listener's callbacks read.
        UnityAds.removeListener(unityListener);
        super.clearAd();
    }

    public class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

            // Precondition: the wrapped ad must still be reachable through the weak adRef.
            if (!s.equalsIgnoreCase(adRef.get().getSurfacingId())) {
                return;
            }
            releaseAdInstance();
            adInstance = new UnityAdInstance(new AdNetworkParams(adStateHolder, buildAdData(adRef.get(), null, null), adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            adInstance.onAdLoaded(adRef.get());
        }

        @Override
        public void onUnityAdsStart(String s) {
            if (!s.equalsIgnoreCase(adRef.get().getSurfacingId())) {
                return;
            }
            adStateHolder.markStopped();
            // If no ready callback has built a handler, one is built and marked loaded here, so
            // the ready notice that follows has a target.
            if (adInstance == null) {
                adInstance = new UnityAdInstance(new AdNetworkParams(adStateHolder, buildAdData(adRef.get(), null, null), adRef.get(), eventBus, ahListener, null, null, null, null));
                adInstance.onAdLoaded(adRef.get());
                adInstance.onAdObjectReady(adRef.get());
            } else {
                adInstance.onAdObjectReady(adRef.get());
            }

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (!s.equalsIgnoreCase(adRef.get().getSurfacingId())) {
                return;
            }
            // A finish without a handler is ignored; with one, the close is reported before the
            // stop.
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }
}
