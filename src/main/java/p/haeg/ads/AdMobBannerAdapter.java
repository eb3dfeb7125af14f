/*
 * Puts this adapter's adListener on an AdMob banner view in place of the app's listener, so each
 * banner event reaches both the app and a network adapter that is rebuilt after every load.
 * captureOriginalListener saves the app listener and attachListener installs adListener; clearAd
 * puts the app listener back. Each onAdLoaded releases the old network adapter and calls loadAd,
 * which builds ad data on the calling thread. A background task then resolves the serving network,
 * unwraps that network's view object by reflection and creates a new banner adapter. The app hears
 * of the load only afterwards, on the main thread.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.chartboost.sdk.ads.Banner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.vungle.warren.ui.view.VungleBannerView;

public class AdMobBannerAdapter extends BaseAdAdapter<AdView> {

    /**
     * Each callback does its own work first and then forwards to originalListener, with a null
     * check because no app listener may have been captured, or clearAd may have cleared it.
     */
    public final AdListener adListener = new AdListener() {

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (adInstance != null) {
                // Tells the current network adapter that the ad object is ready, passing null
                // rather than the view.
                adInstance.onAdObjectReady(null);
            }
            if (originalListener != null) {
                originalListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (originalListener != null) {
                originalListener.onAdClicked();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            if (originalListener != null) {
                originalListener.onAdFailedToLoad(adError);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A refreshed banner fires onAdLoaded again, so the previous network adapter is
            // released before loadAd(null) rebuilds one from adRef. The app's onAdLoaded is not
            // called here; loadAd delivers it once its background task completes.
            releaseAdInstance();
            loadAd(null);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Runs on the main thread: the adapter is stopped, then released, and the app listener
            // is told last.
            CommonUtils.runOnMainThread(() -> {
                if (adInstance != null) {
                    adInstance.onStop();
                }
                releaseAdInstance();
                if (originalListener != null) {
                    originalListener.onAdClosed();
                }
            });
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (originalListener != null) {
                originalListener.onAdImpression();
            }
        }
    };

    /**
     * The app's own listener as found on the view before adListener replaced it; null before
     * captureOriginalListener and after clearAd.
     */
    public AdListener originalListener = null;

    public AdMobBannerAdapter(MediationParams mediationParams) {
        super(mediationParams);
        initAdapter();
    }

    @Override
    public void captureOriginalListener() {
        // Must run before attachListener, or the app listener would be lost.
        originalListener = adRef.get().getAdListener();
    }


    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(adListener);
        }
    }

    @Override
    public void clearAd() {
        if (adRef != null && adRef.get() != null) {
            // The view gets the app listener back before super.clearAd runs, and the field is
            // nulled only after that, so the view is not left holding adListener.
            adRef.get().setAdListener(originalListener);
        }
        super.clearAd();
        originalListener = null;
    }

    public AdInfo2 createAdData(AdView loadedAd, String adUnitId, Object adNetworkKey) {
        // The adUnitId and adNetworkKey arguments are not read; the unit id comes from the view
        // itself.
        return new AdInfo2(AdSdk.ADMOB, loadedAd, AdFormat.BANNER, loadedAd.getAdUnitId());
    }

    @Override
    public Object getAdListener() {
        // Returns null because attachListener sets the wrapper directly on the view.
        return null;
    }

    @Override
    public void loadAd(Object adObject) {
        // State from the previous load is reset before anything else, including the early return
        // below.
        adStateHolder.reset();
        // If the view has been garbage-collected, the app is still told the ad loaded, and no
        // network adapter is created.
        if (adRef.get() == null) {
            if (originalListener != null) {
                originalListener.onAdLoaded();
            }
            return;
        }
        // Uses the mediation adapter class name when response info exists, otherwise AdMob's own
        // SDK name; this value picks the serving network and also becomes the ad key.
        String adapterName = adRef.get().getResponseInfo() != null ? adRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();

        Logger.log("Adapter name: " + adapterName, true);
        AdInfo2 adInfoObject = createAdData(adRef.get(), null, null);
        // The size is set only when the view reports one; otherwise adInfoObject keeps whatever
        // size AdInfo2 starts with.
        if (adRef.get().getAdSize() != null) {
            adInfoObject.setSize(new AdSizeConfig(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
        }
        // Work that reads response info and reflects into the view runs in this task. The second
        // lambda is SafeTask's completion handler, which posts the app's onAdLoaded to the main
        // thread after the task body.
        TaskExecutor.getInstance().execute(new SafeTask(() -> {
            // The view can be collected between scheduling and running, so it is checked again.
            if (adRef != null && adRef.get() != null) {
                MediationResponseUtils.reportMediationCredentials(adRef.get().getResponseInfo(), adInfoObject);
                MediationResponseUtils.reportBiddingWinner(adRef.get(), adInfoObject, adapterName);
                AdSdk adSdk = AdNetworkRouter.resolveAdSdk(AdSdk.ADMOB, adInfoObject.getAdUnitId(), false, adapterName, AdFormat.BANNER);
                // Stops here when the resolved network does not support banners, so no adapter is
                // created.
                if (reportUnsupported(adSdk, AdFormat.BANNER)) return;
                // The object the adapter receives is the serving network's own banner when
                // reflection finds one, otherwise the AdMob view.
                Object adObjectLoaded = resolveView(adSdk, adRef.get());
                AdNetworkParams params = new AdNetworkParams(
                        adStateHolder,
                        adInfoObject,
                        adObjectLoaded,
                        eventBus,
                        ahListener,
                        null,
                        null,
                        null,
                        inAppBidding);
                params.setAdKey(adapterName);
                // May be null if the router has no banner adapter for adSdk; onAdLoaded is then
                // skipped.
                adInstance = AdNetworkRouter.createBannerAdapter(adSdk, params);
                if (adInstance != null) {
                    adInstance.onAdLoaded(adObjectLoaded);
                }
            }
        }), result -> CommonUtils.runOnMainThread(() -> {
            if (originalListener != null) {
                originalListener.onAdLoaded();
            }
        }));
    }

    /**
     * For Facebook, Chartboost, Vungle and Pangle, when that network's class is loadable, it
     * searches adRef by reflection for the network's banner object. The search uses a value from
     * that network's banner config, and Pangle uses a fixed 8. It returns the match or the input
     * unchanged. Example: VUNGLE where no VungleBannerView is found returns the AdView. Any other
     * network also returns the input.
     */
    public final Object resolveView(AdSdk adSdk, Object adRef) {
        switch (adSdk) {
            case FACEBOOK: {
                if (CommonUtils.isClassAvailable("com.facebook.ads.AdView")) {
                    AdConfigHolder2 config = (AdConfigHolder2) AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.BANNER);
                    com.facebook.ads.AdView view = ReflectionUtils.findObject(AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW, com.facebook.ads.AdView.class, adRef, config.getFviewConfig().getMd());
                    if (view != null) {
                        adRef = view;
                    }
                }
                break;
            }
            case CHARTBOOST: {
                if (CommonUtils.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
                    AdNetworkConfigs config = (AdNetworkConfigs) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.BANNER);
                    Banner banner = ReflectionUtils.findObject(Banner.class, adRef, config.getCviewConfig().getMd());
                    if (banner != null) {
                        adRef = banner;
                    }
                }
                break;
            }
            case VUNGLE: {
                if (CommonUtils.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    VungleAdHolder config = (VungleAdHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.BANNER);
                    VungleBannerView view = ReflectionUtils.findObject(AdObjectType.VUNGLE_BANNER_VIEW, VungleBannerView.class, adRef, config.getViewConfig().getMd());
                    if (view != null) {
                        adRef = view;
                    }
                }
                break;
            }
            case PANGLE: {
                if (CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
                    Integer md = 8;
                    PAGBannerAd view = ReflectionUtils.findObject(PAGBannerAd.class, adRef, md);
                    if (view != null) {
                        adRef = view;
                    }
                } else {
                    // Pangle is the only case that logs when its class is missing; the others fall
                    // through silently.
                    Logger.warn("Pangle class [com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd] does not exists, please check!");
                }
                break;
            }
            default:
                break;
        }
        return adRef;
    }
}
