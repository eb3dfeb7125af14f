/*
 * Intercepts AppLovin MAX banner callbacks. captureOriginalListener pulls the publisher's listener
 * out of the MaxAdView, attachListener installs adListener in its place, and adListener forwards
 * each event to that listener. On load it builds ad data, works out which network served the
 * banner, finds that network's underlying view where it can, and creates a matching adapter
 * through AdNetworkRouter on a background executor. The publisher's onAdLoaded is then posted to
 * the main thread. The adUnitId field is set as a side effect of createAdData.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.vungle.warren.VungleBanner;

public class MaxBannerAdWrapper extends BaseAdAdapter<MaxAdView> {

    /**
     * The publisher's listener. It is null when none could be read, and then attachListener leaves
     * the view's listener untouched.
     */
    public MaxAdViewAdListener listenerDelegate;

    public MaxBannerAdWrapper(MediationParams params) {
        super(params);
        initAdapter();
    }

    @Override
    public Object getAdListener() {
        return adListener;
    }

    @Override
    public void captureOriginalListener() {
        // Keeps the publisher's listener so that every callback can be forwarded to it
        try {
            Object object = AdNetworkUtils.INSTANCE.getAdListener(adRef.get());
            if (object instanceof MaxAdViewAdListener) {
                listenerDelegate = (MaxAdViewAdListener) object;
            }
        } catch (Exception ex) {
            // Reading the listener can throw; the error is logged and listenerDelegate keeps its
            // previous value.
            Logger.logError(ex.getMessage(), true);
        }
    }

    @Override
    public void attachListener() {
        if (listenerDelegate != null) {
            adRef.get().setListener(adListener);
        }
    }

    public final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Releases the adapter from a previous load. The ad data is built on the calling
            // thread, so adUnitId is set from the view before the task runs.
            releaseAdInstance();
            AdInfo2 adData = createAdData(adRef.get(), null, null);

            if (ad.getSize() != null) {
                adData.setSize(new AdSizeConfig(AdFormat.BANNER, ad.getSize().getWidth(), ad.getSize().getHeight()));
            }
            TaskExecutor.getInstance().execute(new SafeTask(() -> {
                // The weak view reference may have been cleared by the time the task runs, and
                // then no adapter is created.
                if (adRef != null && adRef.get() != null) {
                    adData.setCustomId(ad.getCreativeId());
                    adData.setAdUnitId(ad.getAdUnitId());
                    adData.setBundle(AdNetworkUtils.INSTANCE.getNetworkCredentials(ad));
                    String adapterName;

                    // With in-app bidding, the adapter name comes from the credentials bundle's
                    // "adapter_class" entry. A missing key falls back to resolveAdapterName, while
                    // a null bundle leaves the name empty.
                    if (inAppBidding != null) {
                        adapterName = adData.getBundle() != null ? adData.getBundle().getString("adapter_class") : "";
                        if (adapterName == null) {
                            adapterName = AdNetworkUtils.INSTANCE.resolveAdapterName(ad);
                        }
                    } else {
                        adapterName = AdNetworkUtils.INSTANCE.resolveAdapterName(ad);
                    }

                    Logger.log("Adapter name: " + adapterName, true);

                    AdSdk adSdk = AdNetworkRouter.resolveAdSdk(AdSdk.MAX, adData.getAdUnitId(), false, adapterName, AdFormat.BANNER);

                    // When reportUnsupported returns true, the task stops without creating an
                    // adapter.
                    if (reportUnsupported(adSdk, AdFormat.BANNER)) {
                        return;
                    }

                    // For APPLOVIN or VUNGLE this may be the network's own banner view; for other
                    // SDKs it is the MaxAd itself.
                    Object adView = resolveNativeView(adSdk, ad);

                    AdNetworkParams adNetworkParam = new AdNetworkParams(adStateHolder, adData, adView, eventBus, ahListener, null, null, null, inAppBidding);
                    adNetworkParam.setAdKey(adapterName);
                    adInstance = AdNetworkRouter.createBannerAdapter(adSdk, adNetworkParam);

                    if (adInstance != null) {
                        adInstance.onAdLoaded(adView);
                    }

                }
            }), (adNetwork) -> CommonUtils.runOnMainThread(() -> {
                if (listenerDelegate != null) {
                    listenerDelegate.onAdLoaded(ad);
                }
            }));

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (listenerDelegate != null) {
                listenerDelegate.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (listenerDelegate != null) {
                listenerDelegate.onAdClicked(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (listenerDelegate != null) {
                listenerDelegate.onAdDisplayFailed(ad, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The adapter receives the MaxAd at display time, before the publisher is notified.
            if (adInstance != null) {
                adInstance.onAdObjectReady(ad);
            }

            if (listenerDelegate != null) {
                listenerDelegate.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (listenerDelegate != null) {
                listenerDelegate.onAdHidden(ad);
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            if (listenerDelegate != null) {
                listenerDelegate.onAdExpanded(ad);
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (listenerDelegate != null) {
                listenerDelegate.onAdCollapsed(ad);
            }
        }
    };

    /**
     * Fetches the network's banner holder from AdNetworkManager and, when
     * CommonUtils.isClassAvailable reports the banner class present, searches the MaxAd by
     * reflection for that network's banner object using the holder's config. Any miss, and any SDK
     * other than these two, returns maxAd unchanged. For example, VUNGLE with no VungleBanner
     * found returns the MaxAd.
     */
    public final Object resolveNativeView(AdSdk sdk, Object maxAd) {
        switch (sdk) {
            case APPLOVIN:
                AppLovinHolder holder = (AppLovinHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.BANNER);
                if (CommonUtils.isClassAvailable("com.applovin.adview.AppLovinAdView")) {
                    AppLovinAdView appLovinAdView = ReflectionUtils.findObject(AdObjectType.APPLOVIN_BANNER_OBJECT, AppLovinAdView.class, maxAd, holder.getConfig().getMd());
                    if (appLovinAdView != null) {
                        return appLovinAdView;
                    }
                }
                break;
            case VUNGLE:
                VungleAdHolder vungleAdHolder = (VungleAdHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.BANNER);
                if (CommonUtils.isClassAvailable("com.vungle.warren.VungleBanner")) {
                    VungleBanner vungleBanner = ReflectionUtils.findObject(AdObjectType.VUNGLE_BANNER_OBJECT, VungleBanner.class, maxAd, vungleAdHolder.getViewConfig().getMd());
                    if (vungleBanner != null) {
                        return vungleBanner;
                    }
                }
                break;
        }
        return maxAd;
    }

    /**
     * Stores the view's ad unit ID in the adUnitId field, then builds MAX banner ad data with that
     * ID.
     */
    public AdInfo2 createAdData(MaxAdView ad, String contentId, Object tag) {
        adUnitId = ad.getAdUnitId();
        return new AdInfo2(AdSdk.MAX, ad, AdFormat.BANNER, adUnitId);
    }
}
