/*
 * Sits between AdMob's rewarded-ad callbacks and the publisher for an AHAdMobRewardedAd. The
 * wrapper's load callback stores the loaded ad and finds the winning mediation adapter. A
 * background task then reports mediation data, resolves the underlying network and builds an
 * adapter instance for it. After that, on the main thread, the ad goes to the publisher's load
 * callback, and the full-screen callback already on the ad is saved and replaced by the wrapper's.
 * The wrapper's full-screen listener passes show, click and close to the adapter instance before
 * forwarding them. clearAd puts the saved callback back and drops every listener.
 */
package p.haeg.ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter;

import kotlin.Unit;

public class RewardedAdWrapper extends BaseAdAdapter<AHAdMobRewardedAd> {

    /**
     * The publisher's load callback from MediationParams; every load result is forwarded to it.
     */
    public RewardedAdLoadCallback loadListener;
    /**
     * The full-screen callback found on the ad when the load finished; the wrapper forwards each
     * full-screen event to it.
     */
    public FullScreenContentCallback fullScreenCallback;

    public RewardedAdWrapper(MediationParams h) {
        super(h);
        loadListener = (RewardedAdLoadCallback) h.getListener();
        initAdapter();
    }

    @Override
    public Object getAdListener() {
        return adLoadCallback;
    }

    /**
     * Hands out the load callback, the same object getAdListener returns.
     */
    @Override
    public Object getAdObject() {
        return getAdListener();
    }


    public RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Releases the adapter instance from any earlier load before this ad is examined.
            releaseAdInstance();
            // If the wrapped object is gone, the ad only goes to the publisher and no mediation
            // analysis runs.
            if (adRef.get() != null) {
                adRef.get().setRewardedAd(rewardedAd);
            } else {
                onRewardedAdReady(rewardedAd);
                return;
            }
            String adapterName = null;
            // Picks the first response with no error and a non-empty class name. For example,
            // responses [A with an error, B ok named "x.B", C ok] yield "x.B".
            for (AdapterResponseInfo adapterResponseInfo: rewardedAd.getResponseInfo().getAdapterResponses()) {
                if (adapterResponseInfo.getAdError() == null) {
                    if (!TextUtils.isEmpty(adapterResponseInfo.getAdapterClassName())) {
                        adapterName = adapterResponseInfo.getAdapterClassName();
                        break; // Break on first successful adapter response (where there was no error).
                    }
                }
            }
            // Falls back to AdMob's own name when no response qualifies, for example when the list
            // is empty, so adapterName is never null later on.
            if (adapterName == null) {
                adapterName = AdSdk.ADMOB.getName();
            }
            Logger.debug("Adapter name: " + adapterName, true);

            // The lambda below needs an effectively final copy of the name.
            String finalAdapterName = adapterName;
            // The second lambda passed with this task posts the publisher hand-off and the
            // listener swap to the main thread.
            TaskExecutor.getInstance().execute(new SafeTask(
                    () -> {
                        // Checked again because this code runs off the main thread, and the
                        // wrapped object may have been cleared since the load.
                        if (adRef != null && adRef.get() != null) {
                            AdInfo2 adInfo = createAdInfo(adRef.get(), null, null);
                            MediationResponseUtils.reportMediationCredentials(rewardedAd.getResponseInfo(), adInfo);
                            MediationResponseUtils.reportBiddingWinner(rewardedAd, adInfo, finalAdapterName);

                            AdSdk adapterSdk = AdNetworkRouter.resolveAdSdk(AdSdk.ADMOB, adInfo.getAdUnitId(), adInfo.isBiddingAd(), finalAdapterName, AdFormat.REWARDED);
                            // When this SDK and format are reported as unsupported, no new adapter
                            // instance is created here.
                            if (reportUnsupported(adapterSdk, AdFormat.REWARDED)) {
                                return;
                            }

                            // Swaps in the network's own ad or adapter object when it can be
                            // found; otherwise the AdMob ad is used as is.
                            Object adapterObject = resolveMediatedAd(adapterSdk, adRef.get().getAdMobRewardedAd(), finalAdapterName);
                            AdNetworkParams adNetworkParams = new AdNetworkParams(adStateHolder, adInfo, adapterObject, eventBus, ahListener, null, null, null, inAppBidding);
                            adNetworkParams.setAdKey(finalAdapterName);
                            adInstance = AdNetworkRouter.createRewardedAdapter(adapterSdk, adNetworkParams);

                            // The router may return null, so the adapter is told about the load
                            // only when one was built.
                            if (adInstance != null) {
                                adInstance.onAdLoaded(adapterObject);
                            }
                        }
                    }
            ),
                    (task) -> CommonUtils.runOnMainThread(() -> {
                        onRewardedAdReady(rewardedAd);
                        // Saving the ad's existing callback before attachListener replaces it lets
                        // events still reach it, and lets clearAd restore it.
                        fullScreenCallback = rewardedAd.getFullScreenContentCallback();
                        attachListener();
                    }));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(loadAdError);
            }
        }
    };


    /**
     * Installed on the RewardedAd by attachListener. It updates the adapter instance first and
     * then forwards each event to fullScreenCallback.
     */
    public FullScreenContentCallback fullScreenEventListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // The adapter hears about the close before the cleanup below runs.
            if (adInstance != null) {
                adInstance.onAdClosed();
            }
            // The cleanup waits on the event bus's job wait. It releases the adapter, posts the
            // publisher's dismiss callback to the main thread, then detaches the wrapper's
            // callback and clears the stored ad. Unit.INSTANCE is returned because the callback is
            // a Kotlin function.
            eventBus.awaitJobs(new AdEvent[0], () -> {
                        releaseAdInstance();
                        CommonUtils.runOnMainThread(() -> {
                            if (fullScreenCallback != null) {
                                fullScreenCallback.onAdDismissedFullScreenContent();
                            }
                        });
                        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                        }
                        if (adRef.get() != null) {
                            adRef.get().setRewardedAd(null);
                        }
                        return Unit.INSTANCE;
                    });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failed show is forwarded and the ad is detached and cleared, but the adapter
            // instance is not notified or released here.
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null) {
                adRef.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            // Impressions are only forwarded; the adapter instance is not told.
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The ad state is marked stopped before the adapter receives the ad object being
            // shown.
            adStateHolder.markStopped();
            if (adInstance != null) {
                adInstance.onAdObjectReady(adRef.get().getAdMobRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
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





    /**
     * Updates the adUnitId field when the wrapped object holds an ad. Otherwise the earlier
     * adUnitId is kept and a null ad is passed to AdInfo2.
     */
    public AdInfo2 createAdInfo(AHAdMobRewardedAd adObject, String source, Object data) {
        RewardedAd rewardedAd = adObject.getAdMobRewardedAd();
        if (rewardedAd != null) {
            adUnitId = rewardedAd.getAdUnitId();
        }

        AdInfo2 adInfo = new AdInfo2(AdSdk.ADMOB, rewardedAd, AdFormat.REWARDED, adUnitId);
        return adInfo;
    }

    @Override
    public void attachListener() {
        // The wrapper's callback goes on only when an adapter instance exists. If no adapter was
        // built, the ad keeps whatever callback it already had.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null && adInstance != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenEventListener);
        }
    }

    @Override
    public void clearAd() {
        // Hand the publisher's own full screen callback back to the ad before dropping ours.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null && adInstance != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        // Once these are null, getAdListener and getAdObject return null, and any later publisher
        // forwarding is skipped by its null checks.
        fullScreenCallback = null;
        adLoadCallback = null;
        fullScreenEventListener = null;
        loadListener = null;
        super.clearAd();
    }

    /**
     * Copies loadListener into a local so a clearAd on another thread cannot null it between the
     * check and the call.
     */
    public final void onRewardedAdReady(RewardedAd rewardedAd) {
        RewardedAdLoadCallback listener = this.loadListener;
        if (listener != null) {
            listener.onAdLoaded(rewardedAd);
        }
        if (adRef.get() != null) {
            adRef.get().setRewardedAd(rewardedAd);
        }
    }

    @Override
    public void captureOriginalListener() {

    }

    /**
     * Maps the AdMob ad to the object of the network that served it. Each branch keeps adObject
     * when its lookup finds nothing, and any SDK not listed here gets adObject back unchanged. For
     * APPLOVIN, an adKey containing "AppLovinMediationAdapter" leads to a search inside adObject
     * for that adapter; any other key uses the AppLovinSdk instance for the app context.
     */
    public final Object resolveMediatedAd(AdSdk adSdk, Object adObject, String adKey) {
        Object adapterObject = adObject;
        switch (adSdk) {
            case APPLOVIN:
                if (adKey.contains("AppLovinMediationAdapter") && CommonUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    Object snap = ReflectionUtils.findObject(AppLovinMediationAdapter.class, adObject, 7);
                    adapterObject = snap != null ? snap : adObject;
                } else if (CommonUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AppHarbr.getContext() != null) {
                    AppLovinSdk snap = AppLovinSdk.getInstance(AppHarbr.getContext());
                    adapterObject = snap != null ? snap : adObject;
                }
                break;
            case MINTEGRAL:
                // Tries the AdmobNewRewardVideoAdapter class first and falls back to
                // MintegralRewardedAd only if the first class is not on the classpath.
                if (CommonUtils.isClassAvailable("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter")) {
                    Object snap = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT, AdmobNewRewardVideoAdapter.class, adObject, new Class[]{Activity.class, Application.class}, 9);
                    adapterObject = snap != null ? snap : adObject;
                } else if (CommonUtils.isClassAvailable("com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd")) {
                    Object snap = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT, MintegralRewardedAd.class, adObject, new Class[]{Activity.class, Application.class}, 9);
                    adapterObject = snap != null ? snap : adObject;
                }
                break;
            case PANGLE:
                if (!CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
                    Logger.error("Pangle class [com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd] does not exists, please check!");
                } else {
                    // The search depth for the Pangle lookup comes from this config's generic md
                    // value, not from a fixed number.
                    PangleRewardedConfig pangleRewardedConfig = (PangleRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.PANGLE, AdFormat.REWARDED);
                    Object snap = ReflectionUtils.findObject(PAGRewardedAd.class, adObject, pangleRewardedConfig.getGenericConfig().getMd());
                    // If the lookup fails, an error is logged and the AdMob ad object is kept.
                    if (snap == null) {
                        Logger.error("Can not extract com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd Object from Admob mediation MD[" + pangleRewardedConfig.getGenericConfig().getMd() + "]!", true);
                    } else {
                        adapterObject = snap;
                    }
                }
                break;
        }
        return adapterObject;
    }

}
