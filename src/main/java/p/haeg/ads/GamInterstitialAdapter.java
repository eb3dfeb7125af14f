/*
 * Sits between Google Ad Manager and the publisher for one interstitial so a network-specific
 * adapter can observe the ad, while each load and full-screen callback still reaches the
 * publisher. The load callback handed to GAM passes the ad to loadAd, which on a background task
 * stores it, reports mediation data, resolves the serving network, unwraps that network's ad
 * object and builds adInstance. On the main thread it then forwards onAdLoaded and attaches
 * fullScreenListener, keeping the publisher's callback. Display events go to adInstance first and
 * then to that saved callback; dismissal, a force-close event and clearAd undo these hooks.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;

import kotlin.Unit;

public class GamInterstitialAdapter extends BaseAdAdapter<AHGamInterstitialAd> {

    /**
     * Network-specific object found by wrapMediationAd; preferred over the raw GAM ad when
     * signalling that the ad object is ready.
     */
    public Object mediationAdObject = null;
    /**
     * Publisher's full-screen callback, read from the ad before ours replaces it; every
     * full-screen event is forwarded here, and clearAd puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * Handed to GAM as the load listener through getAdListener.
     */
    public AdManagerInterstitialAdLoadCallback internalLoadCallback;
    public FullScreenContentCallback fullScreenListener;
    /**
     * Publisher's load callback, taken from the session listener in the constructor.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;

    /**
     * When ON_AD_FORCE_CLOSED is published, dismissManually replays the dismissal path.
     */
    public final EventSubscription<?> forceCloseEvent = new EventSubscription<>(AdEvent.ON_AD_FORCE_CLOSED, this::dismissManually);

    public GamInterstitialAdapter(MediationParams interstitialSession) {
        super(interstitialSession);
        internalLoadCallback = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                releaseAdInstance();
                loadAd(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Load failures are passed straight through; no verification adapter is built.
                if (loadCallback != null) {
                    loadCallback.onAdFailedToLoad(loadAdError);
                }
            }
        };
        fullScreenListener = new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adInstance != null) {
                    adInstance.onAdClicked();
                }
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();

                if (adInstance != null) {
                    adInstance.onAdClosed();
                }
                // Release, the publisher's dismissal and detaching wait until jobs tied to
                // ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION finish.
                eventBus.awaitJobs(new AdEvent[]{
                        AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION
                }, () -> {
                    releaseAdInstance();
                    // The publisher's callback is posted to the main thread.
                    CommonUtils.runOnMainThread(() -> {
                        if (fullScreenCallback != null) {
                            fullScreenCallback.onAdDismissedFullScreenContent();
                        }
                    });
                    // Removes our listener from the GAM ad and clears it from the holder so no
                    // further events reach this adapter.
                    if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                        adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                    }
                    if (adRef.get() != null) {
                        adRef.get().setInterstitialAd(null);
                    }
                    return Unit.INSTANCE;
                });
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
                }
                // A failed show unhooks the ad as dismissal does, but without releasing adInstance
                // or notifying it.
                if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                    adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                }
                if (adRef.get() != null) {
                    adRef.get().setInterstitialAd(null);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Showing marks the ad state as stopped before the adapter is told the ad object
                // is ready.
                adStateHolder.markStopped();
                if (adInstance != null) {
                    // Uses the unwrapped network object when one was found, otherwise the raw GAM
                    // ad.
                    if (mediationAdObject != null) {
                        adInstance.onAdObjectReady(mediationAdObject);
                    } else if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                        adInstance.onAdObjectReady(adRef.get().getGamInterstitialAd());
                    }
                }
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdShowedFullScreenContent();
                }
            }
        };
        // The force-close subscription is registered before initAdapter runs.
        registerForceCloseEvent();
        // The session listener must be an AdManagerInterstitialAdLoadCallback, or this cast throws
        // ClassCastException.
        this.loadCallback = (AdManagerInterstitialAdLoadCallback) interstitialSession.getListener();
        initAdapter();
    }

    public final void registerForceCloseEvent() {
        eventBus.subscribe(forceCloseEvent);
    }


    /**
     * adUnitId is updated only when the holder has a GAM ad, so otherwise the last known id is
     * reused; id and adView are ignored.
     */
    public AdInfo2 createAdWrapper(AHGamInterstitialAd interstitialAd, String id, Object adView) {
        InterstitialAd ad = interstitialAd.getGamInterstitialAd();
        if (ad != null) {
            adUnitId = ad.getAdUnitId();
        }
        return new AdInfo2(AdSdk.GAM, ad, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public void captureOriginalListener() {
    }

    @Override
    public void attachListener() {
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public Object getAdListener() {
        return internalLoadCallback;
    }

    @Override
    public void clearAd() {
        if (eventBus != null) {
            eventBus.unsubscribe(forceCloseEvent);
        }
        if (adRef.get() != null) {
            if (adRef.get().getGamInterstitialAd() != null && adInstance != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
            }
        }
        fullScreenCallback = null;
        mediationAdObject = null;
        internalLoadCallback = null;
        fullScreenListener = null;
        super.clearAd();
        // loadCallback is cleared only after super.clearAd has run.
        loadCallback = null;
    }

    @Override
    public void loadAd(Object adObject) {
        adStateHolder.reset();
        AdManagerInterstitialAd interstitialAd = (AdManagerInterstitialAd) adObject;
        // With no holder there is nothing to verify, so the ad is just forwarded to the publisher
        // on the main thread.
        if (adRef.get() == null) {
            CommonUtils.runOnMainThread(() -> {
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(interstitialAd);
                }
            });
            return;
        }
        // Verification setup runs on a background task; the second lambda then forwards onAdLoaded
        // on the main thread and attaches our full-screen listener.
        TaskExecutor.getInstance().execute(
                new SafeTask(() -> {
                    if (adRef != null && adRef.get() != null) {
                        adRef.get().setInterstitialAd(interstitialAd);
                        // The mediation adapter class name decides which network served the ad;
                        // without response info GAM's own name is used.
                        String adapterName = interstitialAd.getResponseInfo() != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
                        AdInfo2 gamAdInfo = createAdWrapper(adRef.get(), null, null);
                        MediationResponseUtils.reportMediationCredentials(interstitialAd.getResponseInfo(), gamAdInfo);
                        MediationResponseUtils.reportBiddingWinner(interstitialAd, gamAdInfo, adapterName);
                        AdSdk adSdk = AdNetworkRouter.resolveAdSdk(AdSdk.GAM, gamAdInfo.getAdUnitId(), false, adapterName, AdFormat.INTERSTITIAL);
                        // For a network or format reported as unsupported, no adapter is built for
                        // this load.
                        boolean doNotProceed = reportUnsupported(adSdk, AdFormat.INTERSTITIAL);
                        if (doNotProceed) return;

                        Object wrapped = wrapMediationAd(adSdk, adRef.get().getGamInterstitialAd(), adapterName);
                        // Kept for onAdShowedFullScreenContent, which passes it to adInstance.
                        mediationAdObject = wrapped;
                        adInstance = AdNetworkRouter.createInterstitialAdapter(
                                adSdk,
                                new AdNetworkParams(
                                        adStateHolder,
                                        gamAdInfo,
                                        wrapped,
                                        eventBus,
                                        ahListener,
                                        null,
                                        null,
                                        null,
                                        inAppBidding
                                )
                        );
                        if (adInstance != null) {
                            adInstance.onAdLoaded(mediationAdObject);
                        }
                    }
                }), (res) -> CommonUtils.runOnMainThread(() -> {
                    if (loadCallback != null) {
                        loadCallback.onAdLoaded(interstitialAd);
                    }
                    applyFullScreenCallback(interstitialAd);
                }));
    }


    /**
     * Saves the ad's current callback before attachListener swaps in ours, so events can be
     * chained; with no adapter the ad keeps its original callback.
     */
    public final void applyFullScreenCallback(AdManagerInterstitialAd interstitialAd) {
        if (interstitialAd != null && adInstance != null) {
            fullScreenCallback = interstitialAd.getFullScreenContentCallback();
            attachListener();
        }
    }

    /**
     * Runs the same dismissal handling as a real dismiss, on a background thread, and logs any
     * exception thrown while scheduling it.
     */
    public final Unit dismissManually(boolean manually) {
        try {
            CommonUtils.runOnBackground(() -> {
                Logger.logInfo("Calling onAdDismissedFullScreenContent manually!", true);
                fullScreenListener.onAdDismissedFullScreenContent();
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
        return Unit.INSTANCE;
    }

    /**
     * Searches the GAM ad by reflection for the serving network's own ad object, and falls back to
     * the GAM ad when the class is absent, the search finds nothing, or the network is neither
     * AppLovin nor Mintegral.
     */
    public final Object wrapMediationAd(
            AdSdk adSdk,
            Object gamAdInstance,
            String clsName
    ) {
        Object ret = gamAdInstance;
        switch (adSdk) {
            case APPLOVIN:
                // Class availability is checked by name first, since the class literal below would
                // throw NoClassDefFoundError if the library were not on the classpath.
                if (clsName.contains("AppLovinMediationAdapter") && CommonUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    Object cast = ReflectionUtils.findObject(AppLovinMediationAdapter.class,
                            adRef.get().getGamInterstitialAd(),
                            7);
                    ret = cast != null ? cast : ret;
                } else if (CommonUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    Object cast = ReflectionUtils.findObject(AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, AppLovinSdk.class,
                            gamAdInstance, 10);
                    ret = cast != null ? cast : ret;
                }
                break;
            case MINTEGRAL:
                if (CommonUtils.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
                    Object cast = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT, MBridgeCustomAdapterInterstitialVideoNative.class,
                            gamAdInstance, 6);
                    ret = cast != null ? cast : ret;
                }
                break;
        }
        return ret;
    }

}
