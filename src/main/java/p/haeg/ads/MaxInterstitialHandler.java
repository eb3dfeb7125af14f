/*
 * Wraps an AppLovin MAX interstitial. Its listener passes each MAX callback on to the app's own
 * listener and, on load, finds out which underlying network served the ad and builds a matching
 * network adapter. Loading runs on TaskExecutor: it builds ad info from the MAX ad, works out the
 * adapter name, routes to an AdSdk, extracts the nested network ad object by reflection and hands
 * it to the new adapter, then calls the app's onAdLoaded on the main thread. Clicks are debounced,
 * and onAdHidden is passed on once per loaded ad.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxInterstitialHandler extends BaseAdAdapter<MaxInterstitialAd> {

    /**
     * Set by the first onAdHidden after each load and cleared in releaseAdInstance, so every new
     * ad can report hiding once.
     */
    public final AtomicBoolean adHiddenFlag = new AtomicBoolean(false);
    /**
     * The app's listener, taken from the mediation params; it may be null, so every relay checks
     * it first.
     */
    public final MaxAdListener externalListener;
    /**
     * Time in ms of the last accepted click; it starts at construction time, so a click within 200
     * ms of creating the handler is dropped as well.
     */
    public long lastClickTime;


    public final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdClicked(MaxAd maxAd) {
            long now = System.currentTimeMillis();
            // clicks closer than 200 ms to the previous one are ignored
            if (now - lastClickTime < 200L) {
                return;
            } else {
                // Only accepted clicks move the window: after a click at 1000 ms, one at 1150 is
                // dropped (150 < 200), and one at 1250 is accepted (250 ≥ 200).
                lastClickTime = now;
            }
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(maxAd);
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError error) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(s, error);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(maxAd, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            adStateHolder.markStopped();
            if (adInstance != null) {
                adInstance.onAdObjectReady(adRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdDisplayed(maxAd);
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // Only the first onAdHidden after a load closes and stops the adapter and reaches the
            // app; later calls are logged and dropped.
            if (! adHiddenFlag.get()) {
                adHiddenFlag.set(true);
            } else {
                Logger.warning("onAdHidden was already invoked in MaxInterstitialMediatorHandler, so ignoring second call!", true);
                return;
            }
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
            if (externalListener != null) {
                externalListener.onAdHidden(maxAd);
            }

        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Releases the previous adapter first, which also clears adHiddenFlag, before a new
            // one is built for this ad.
            releaseAdInstance();
            TaskExecutor.getInstance().execute(
                    new SafeTask(
                            () -> {
                                // Adapter work needs the MAX ad object held by adRef; without it
                                // nothing is built here.
                                if (adRef != null &&
                                        adRef.get() != null) {
                                    AdInfo2 adData = createAdData((MaxInterstitialAd) adRef.get(), null, null);
                                    // Creative id and network placement come from the loaded MaxAd
                                    // and override what createAdData set from the MAX ad unit.
                                    adData.setCustomId(maxAd.getCreativeId());
                                    adData.setAdUnitIdOverride(maxAd.getNetworkPlacement());
                                    adData.setBundle(AdNetworkUtils.INSTANCE.getNetworkCredentials(maxAd));
                                    String adapterName;
                                    // With in-app bidding the name comes from the bundle's
                                    // "adapter_class" key and falls back to the MaxAd-derived name
                                    // only when that key is null; a null bundle gives an empty
                                    // string, which is not replaced.
                                    if (inAppBidding != null) {
                                        adapterName = adData.getBundle() != null ? adData.getBundle().getString("adapter_class") : "";
                                        if (adapterName == null) {
                                            adapterName = AdNetworkUtils.INSTANCE.resolveAdapterName(maxAd);
                                        }
                                    } else {
                                        adapterName = AdNetworkUtils.INSTANCE.resolveAdapterName(maxAd);
                                    }
                                    Logger.debug( "Adapter name: " + adapterName, true);
                                    // Maps the adapter name and ad unit to the network that
                                    // actually served the ad.
                                    AdSdk resolvedAdNetwork = AdNetworkRouter.resolveAdSdk(AdSdk.MAX, adData.getAdUnitId(), false, adapterName, AdFormat.INTERSTITIAL);
                                    // Stops here, building no adapter, when reportUnsupported
                                    // rejects this network for interstitials.
                                    if (reportUnsupported(resolvedAdNetwork, AdFormat.INTERSTITIAL)) {
                                        return;
                                    }

                                    // May be the MaxAd itself when no nested network object is
                                    // found.
                                    Object nestedAdObject = resolveAdObject(resolvedAdNetwork, maxAd);


                                    AdNetworkParams adNetworkParams = new AdNetworkParams(
                                            adStateHolder, adData, nestedAdObject, eventBus, ahListener, null, null, null, inAppBidding
                                    );
                                    adNetworkParams.setAdKey(adapterName);

                                    // Set on the worker thread; the click, display and hide
                                    // callbacks read this field later.
                                    adInstance = AdNetworkRouter.createInterstitialAdapter(resolvedAdNetwork, adNetworkParams);
                                    if (adInstance != null) {
                                        adInstance.onAdLoaded(nestedAdObject);
                                    }
                                }
                            }
                    ),
                    result -> CommonUtils.runOnMainThread(() -> {
                        // Runs on the main thread after the background task, so the app hears
                        // onAdLoaded only after adapter setup has been attempted.
                        if (externalListener != null) {
                            externalListener.onAdLoaded(maxAd);
                        }
                    })
            );
        }
    };

    public MaxInterstitialHandler(MediationParams mediationParams) {
        super(mediationParams);
        this.externalListener = (MaxAdListener) mediationParams.getListener();
        // initAdapter runs after externalListener is set.
        initAdapter();
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Also stores the MAX ad unit id in the inherited adUnitId field; mediatedName and config are
     * ignored.
     */
    public AdInfo2 createAdData(MaxInterstitialAd ad, String mediatedName, Object config) {
        adUnitId = ad.getAdUnitId();
        return new AdInfo2(AdSdk.MAX, ad, AdFormat.INTERSTITIAL, adUnitId);
    }


    @Override
    public Object getAdListener() {
        return adListener;
    }

    /**
     * No-op, as is detachListener; the listener is exposed through getAdListener.
     */
    @Override
    public void attachListener() {

    }

    @Override
    public void detachListener() {

    }

    @Override
    public void releaseAdInstance() {
        super.releaseAdInstance();
        adHiddenFlag.set(false);
    }


    /**
     * Uses reflection with each network's configured md value to find the concrete network ad
     * object inside a MAX ad, for ADMOB, GAM, FACEBOOK, MINTEGRAL and PANGLE. A failed search, a
     * missing SDK class or any other network returns the MAX ad unchanged.
     */
    public final Object resolveAdObject(AdSdk adNetwork, Object ad) {
        switch (adNetwork) {
            case ADMOB:
                AdMobInterstitialConfig adMobAdConfig = (AdMobInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
                InterstitialAd admobAdObject = ReflectionUtils.findObject(AdObjectType.ADMOB_INTERSTITIAL_OBJECT, InterstitialAd.class, ad, adMobAdConfig.getGenericConfig().getMd());
                if (admobAdObject != null) {
                    return admobAdObject;
                }
                break;
            case GAM:
                GamInterstitialConfig gamAdapter = (GamInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.INTERSTITIAL);
                InterstitialAd gamAdObject = ReflectionUtils.findObject(AdObjectType.GAM_INTERSTITIAL_OBJECT, InterstitialAd.class, ad, gamAdapter.getGenericConfig().getMd());
                if (gamAdObject != null) {
                    return gamAdObject;
                }
                break;
            case FACEBOOK:
                InterstitialConfig facebookConfig = (InterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
                // Searches only when the Facebook SDK class is present; the config is looked up
                // before this check.
                if (CommonUtils.isClassAvailable("com.facebook.ads.InterstitialAd")) {
                    com.facebook.ads.InterstitialAd intersttialObject = ReflectionUtils.findObject(AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT, com.facebook.ads.InterstitialAd.class, ad, facebookConfig.getMaxAdViewConfig().getMd());
                    if (intersttialObject != null) {
                        return intersttialObject;
                    }
                }
                break;
            case MINTEGRAL:
                MintegralAdConfig adConfig = (MintegralAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
                if (CommonUtils.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
                    MBInterstitialVideoHandler mintegralVideoHandlerObject = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER, MBInterstitialVideoHandler.class, ad, adConfig.getHandlerConfig().getMd());
                    if (mintegralVideoHandlerObject != null) {
                        return mintegralVideoHandlerObject;
                    }
                }
                break;
            case PANGLE:
                // For Pangle the class check comes before the config lookup, and a missing class
                // is logged as an error.
                if (!CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) {
                    Logger.error("There is no class[com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd] can not work with Pangle!", true);
                    break;
                }
                PangleAdapter pangleAdapter = (PangleAdapter) AdNetworkManager.getInstance().getAdObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL);
                PAGInterstitialAd pagMaxAd = ReflectionUtils.findObject(AdObjectType.PANGLE_MAX_OBJECT, PAGInterstitialAd.class, ad, pangleAdapter.getGenericConfig().getMd());
                if (pagMaxAd != null) {
                    return pagMaxAd;
                } else {
                    Logger.error("Can not extract com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd Object from Max mediation MD[" + pangleAdapter.getGenericConfig().getMd() + "]!", true);
                }
            // A failed Pangle search falls through into default, which only breaks, so the MAX ad
            // is returned.
            default:
                break;
        }

        return ad;
    }
}
