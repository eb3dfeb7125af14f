/*
 * Wraps GAM rewarded ad loading and display so that the ad served through GAM can be handed to a
 * per-network handler. The wrapping load callback replaces the publisher's. On a load it calls
 * loadAd, which stores the RewardedAd on the tracked AHGamRewardedAd, works out which mediated
 * network served it and builds the matching rewarded handler in a background task; on the main
 * thread it then reports the load to the publisher and swaps in the wrapping full screen callback.
 * Full screen events update the handler and are forwarded to the publisher's saved callback, and
 * clearAd restores that callback and drops every listener.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

import kotlin.Unit;

public class GamRewardedAd extends BaseAdAdapter<AHGamRewardedAd> {

    /**
     * The publisher's load callback from the mediation params; it receives load success and
     * failure after the wrapper has acted.
     */
    public RewardedAdLoadCallback clientLoadCallback;
    /**
     * The publisher's own full screen callback, captured from the ad just before the wrapping one
     * is attached.
     */
    public com.google.android.gms.ads.FullScreenContentCallback fullScreenCallback;

    public GamRewardedAd(MediationParams mediationParams) {
        super(mediationParams);
        this.clientLoadCallback = (RewardedAdLoadCallback) mediationParams.getListener();
        initAdapter();
    }

    @Override
    public Object getAdObject() {
        return this.loadCallback;
    }

    @Override
    public Object getAdListener() {
        return getAdObject();
    }

    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Any handler left from an earlier load is released before loadAd builds a handler for
            // this ad.
            releaseAdInstance();
            loadAd(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (clientLoadCallback != null) {
                clientLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            adStateHolder.markStopped();
            if (adInstance != null && adRef.get() != null) {
                // The GAM RewardedAd itself, not the AHGamRewardedAd wrapper, is handed to the
                // handler as the ready ad object.
                adInstance.onAdObjectReady(adRef.get().getGamRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (adInstance != null) {
                adInstance.onAdClosed();
            }
            // Cleanup waits on the event bus with an empty event list before it runs. Only then is
            // the handler released, the publisher notified on the main thread, and both the
            // callback and the stored ad detached from the wrapper.
            eventBus.awaitJobs(new AdEvent[]{}, () -> {

                releaseAdInstance();
                CommonUtils.runOnMainThread(() -> {
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdDismissedFullScreenContent();
                    }
                });

                if ((adRef.get() != null) && (adRef.get().getGamRewardedAd() != null)) {
                    adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                }
                if (adRef.get() != null) {
                    adRef.get().setRewardedAd(null);
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show is forwarded and the ad detached at once, without waiting on event
            // jobs and without telling the handler.
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if ((adRef.get() != null) && (adRef.get().getGamRewardedAd() != null)) {
                adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null) {
                adRef.get().setRewardedAd(null);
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
        public void onAdClicked() {
            super.onAdClicked();
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }
    };

    public AdInfo2 createAdInfo(AHGamRewardedAd adSdk, String cidKey, Object cid) {
        RewardedAd rewardedAd = adSdk.getGamRewardedAd();
        if (rewardedAd != null) {
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new AdInfo2(AdSdk.GAM, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void attachListener() {
        if ((adRef.get() != null) && (adRef.get().getGamRewardedAd() != null)) {
            // The wrapping callback is attached only while a handler exists; with none, the
            // publisher's callback stays on the ad.
            if (adInstance != null)
                adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void captureOriginalListener() {

    }

    @Override
    public void clearAd() {
        // Give the publisher's own full screen callback back to the ad
        if ((adRef.get() != null) && (adRef.get().getGamRewardedAd() != null)) {
            // The publisher's callback is restored only when an instance exists, matching the
            // condition in attachListener.
            if (adInstance != null) {
                adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenCallback);
            }
        }
        // The fields are nulled only after the restore above, because that restore reads
        // fullScreenCallback.
        fullScreenCallback = null;
        loadCallback = null;
        fullScreenListener = null;
        super.clearAd();
        this.clientLoadCallback = null;
    }

    public void loadAd(Object adObject) {
        // State is reset before the null check, so even a null ad clears the previous state.
        adStateHolder.reset();
        if (adObject == null) {
            return;
        }
        RewardedAd rewardedAd = (RewardedAd) adObject;
        // Without a tracked wrapper there is nothing to inspect, so the publisher is simply told
        // about the load on the main thread.
        if (adRef.get() == null) {
            CommonUtils.runOnMainThread(() -> {
                if (clientLoadCallback != null) {
                    clientLoadCallback.onAdLoaded(rewardedAd);
                }
            });
            return;
        }

        adRef.get().setRewardedAd(rewardedAd);
        adRef.get().setRewardedAd(rewardedAd);
        // The first adapter without an error is the one that served the ad
        String adapterName = null;
        try {
            final List<AdapterResponseInfo> adapterResponses = rewardedAd.getResponseInfo().getAdapterResponses();
            // Example: responses [adapter A with an error, AppLovinMediationAdapter without one]
            // give the AppLovinMediationAdapter class name; when none qualifies, or reading the
            // responses throws, the name falls back to the GAM SDK name.
            for (AdapterResponseInfo next : adapterResponses) {
                if (next.getAdError() == null) {
                    if (!TextUtils.isEmpty(next.getAdapterClassName())) {
                        adapterName = next.getAdapterClassName();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);

        }
        if (adapterName == null) {
            adapterName = AdSdk.GAM.getName();
        }
        final String finalAdapterName = adapterName;
        // The handler is built by a SafeTask on the TaskExecutor, and the accompanying callback
        // posts the publisher notification and the listener swap to the main thread.
        TaskExecutor.getInstance().execute(new SafeTask(
                () -> {
                    // The wrapper can be gone by the time the task runs, in which case no handler
                    // is built.
                    if ((adRef == null) || (adRef.get() == null)) {
                        return;
                    }
                    AdInfo2 adInfo = createAdInfo(adRef.get(), null, null);
                    MediationResponseUtils.reportMediationCredentials(
                            rewardedAd.getResponseInfo(),
                            adInfo
                    );
                    MediationResponseUtils.reportBiddingWinner(
                            rewardedAd, adInfo, finalAdapterName);

                    AdSdk adapterSdk =
                            AdNetworkRouter.resolveAdSdk(
                                    AdSdk.GAM,
                                    adInfo.getAdUnitId(),
                                    adInfo.isBiddingAd(),
                                    finalAdapterName,
                                    AdFormat.REWARDED
                            );
                    // When the resolved SDK is reported as unsupported, no handler is created for
                    // this ad.
                    if (reportUnsupported(adapterSdk, AdFormat.REWARDED)) {
                        return;
                    }

                    // The handler receives the resolved object both in its params and in
                    // onAdLoaded.
                    Object resolvedAdapter = resolveAdapter(adapterSdk, adRef.get().getGamRewardedAd(), finalAdapterName);
                    adInstance = AdNetworkRouter.createRewardedAdapter(adapterSdk,
                            new AdNetworkParams(
                                    adStateHolder,
                                    adInfo,
                                    resolvedAdapter,
                                    eventBus,
                                    ahListener,
                                    null, null, null, inAppBidding
                            )
                    );

                    if (adInstance != null) {
                        adInstance.onAdLoaded(resolvedAdapter);
                    }
                }
        ), task -> CommonUtils.runOnMainThread(() -> {
            if (clientLoadCallback != null) {
                clientLoadCallback.onAdLoaded(rewardedAd);
            }
            // The ad's current callback is saved as the publisher's own before
            // attachListener replaces it.
            fullScreenCallback = rewardedAd.getFullScreenContentCallback();
            attachListener();
        }));

    }

    /**
     * Picks the object the network handler inspects. For APPLOVIN, it returns the
     * AppLovinMediationAdapter found by reflection inside the GAM ad when the adapter name and
     * class match, and otherwise the GAM object. Failing that, it returns the AppLovin SDK
     * instance when its class and the AppHarbr context exist. Every other SDK, and any AppLovin
     * case that finds nothing, gets gamObject back.
     */
    public final Object resolveAdapter(AdSdk detectedSdk, Object gamObject, String gamAdapterName) {

        switch (detectedSdk) {

            case APPLOVIN:

                // Example: a name containing AppLovinMediationAdapter, with that class available,
                // never reaches the SDK-instance branch, even if reflection finds nothing.
                if (gamAdapterName.contains("AppLovinMediationAdapter") &&
                        CommonUtils.isClassAvailable(
                                "com.google.ads.mediation.applovin.AppLovinMediationAdapter")
                ) {
                    Object adapter = ReflectionUtils.findObject(
                            AppLovinMediationAdapter.class,
                            adRef.get().getGamRewardedAd(),
                            7
                    );

                    if (adapter != null) {
                        return adapter;
                    }
                    return gamObject;
                }
                if (CommonUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AppHarbr.getContext() != null) {
                    AppLovinSdk applovin = AppLovinSdk.getInstance(AppHarbr.getContext());
                    if (applovin != null) {
                        return applovin;
                    }
                }
                break;
        }

        return gamObject;
    }
}
