/*
 * Adapts AppLovin MAX rewarded ads: adListener, returned by getAdListener, receives each MAX
 * callback, updates the network-specific adapter held in adInstance, then forwards the call to the
 * app's listener when one was given. onAdLoaded drops the previous instance, then on a background
 * task builds an AdInfo2 from the MaxAd, resolves which network served it, extracts that network's
 * ad object by reflection and creates the matching adapter; the app's onAdLoaded is posted to the
 * main thread afterwards. The rewardShown flag limits the object handover to once per loaded ad.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedAdapter extends BaseAdAdapter<MaxRewardedAd> {
	/**
	 * Set by whichever of onAdDisplayed or onRewardedVideoStarted fires first; cleared by
	 * releaseAdInstance and clearAd so each loaded ad hands over its object once.
	 */
	public final AtomicBoolean rewardShown = new AtomicBoolean(false);

	public final MaxRewardedAdListener externalListener;

	public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
		@Override
		public void onAdDisplayed(final MaxAd ad) {
			adStateHolder.markStopped();
			// Only the first of onAdDisplayed / onRewardedVideoStarted hands the ad object over.
			if (adInstance != null) {
				// On the later of the two callbacks only the app's listener is notified.
				if (rewardShown.get()) {
					if (externalListener != null) {
						externalListener.onAdDisplayed(ad);
					}
					return;
				}
				rewardShown.set(true);
				// Hands over the object held in adRef, not the callback's MaxAd.
				adInstance.onAdObjectReady(adRef.get());
			}
			if (externalListener != null) {
				externalListener.onAdDisplayed(ad);
			}
		}

		@Override
		public void onAdHidden(final MaxAd ad) {
			// The instance is told the ad closed before it is stopped.
			if (adInstance != null) {
				adInstance.onAdClosed();
				adInstance.onStop();
			}
			if (externalListener != null) {
				externalListener.onAdHidden(ad);
			}
		}

		@Override
		public void onAdClicked(final MaxAd ad) {
			long currentTime = System.currentTimeMillis();
			// Clicks within 200 ms of the last accepted one are dropped, including for the app's
			// listener. Example: with the last click at 1000, one at 1150 gives 150 and is
			// dropped; one at 1250 gives 250 and becomes the new last.
			if (currentTime - lastClickTime < 200) {
				return;
			}
			lastClickTime = currentTime;
			if (adInstance != null) {
				adInstance.onAdClicked();
			}
			if (externalListener != null) {
				externalListener.onAdClicked(ad);
			}
		}

		@Override
		public void onAdLoadFailed(final String adUnitId, final MaxError error) {
			if (externalListener != null) {
				externalListener.onAdLoadFailed(adUnitId, error);
			}
		}

		@Override
		public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
			if (externalListener != null) {
				externalListener.onAdDisplayFailed(ad, error);
			}
		}

		@Override
		public void onAdLoaded(MaxAd maxAd) {
			// Runs before the task is scheduled and clears rewardShown, so the new ad can hand
			// over its object.
			releaseAdInstance();
			// SafeTask logs and reports any exception from the task body and returns null.
			TaskExecutor.getInstance().execute(
				new SafeTask(() -> {
						// With adRef empty nothing is built, and adInstance stays as the release
						// left it.
						if (adRef != null && adRef.get() != null) {
							AdInfo2 adInfo = createAdInfo((MaxRewardedAd) adRef.get(), null, null);
							AdNetworkUtils adNetworkUtils = AdNetworkUtils.INSTANCE;

							adInfo.setCustomId(maxAd.getCreativeId());
							adInfo.setAdUnitIdOverride(maxAd.getNetworkPlacement());
							adInfo.setBundle(adNetworkUtils.getNetworkCredentials(maxAd));

							String adapterClassName;

							if (inAppBidding != null) {
								// With bidding, the bundle's "adapter_class" entry is used; with
								// no bundle the name is empty rather than null, so
								// resolveAdapterName runs only when a bundle lacks that entry.
								adapterClassName = adInfo.getBundle() != null ? adInfo.getBundle().getString("adapter_class") : "";

								if (adapterClassName == null) {
									adapterClassName = adNetworkUtils.resolveAdapterName(maxAd);
								}
							} else {
								adapterClassName = adNetworkUtils.resolveAdapterName(maxAd);
							}

							AdSdk adSdk = AdNetworkRouter.resolveAdSdk(AdSdk.MAX, adInfo.getAdUnitId(), false, adapterClassName, AdFormat.REWARDED);

							// An unsupported network ends the task here and leaves adInstance
							// unset.
							if (reportUnsupported(adSdk, AdFormat.REWARDED)) {
								return;
							}

							Object adObject = resolveAdObject(adSdk, maxAd);

							AdNetworkParams adNetworkParams = new AdNetworkParams(adStateHolder, adInfo, adObject, eventBus, ahListener, null, null, null, inAppBidding);

							// The adapter class name also serves as the params' ad key.
							adNetworkParams.setAdKey(adapterClassName);

							adInstance = AdNetworkRouter.createRewardedAdapter(adSdk, adNetworkParams);

							if (adInstance != null) {
								adInstance.onAdLoaded(adObject);
							}
						}
					}),
				result -> CommonUtils.runOnMainThread(() -> {
						if (externalListener != null) {
							externalListener.onAdLoaded(maxAd);
						}
					}
				)
			);
		}

		@Override
		public void onRewardedVideoStarted(MaxAd maxAd) {
			adStateHolder.markStopped();
			if (adInstance != null) {
				if (rewardShown.get()) {
					if (externalListener != null) {
						externalListener.onRewardedVideoStarted(maxAd);
					}
					return;
				}
				rewardShown.set(true);
				adInstance.onAdObjectReady(adRef.get());
			}
			if (externalListener != null) {
				externalListener.onRewardedVideoStarted(maxAd);
			}
		}

		@Override
		public void onRewardedVideoCompleted(MaxAd maxAd) {
			if (externalListener != null) {
				externalListener.onRewardedVideoCompleted(maxAd);
			}
		}

		@Override
		public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
			if (externalListener != null) {
				externalListener.onUserRewarded(maxAd, maxReward);
			}
		}
	};

	public long lastClickTime;

	public RewardedAdapter(final MediationParams mParams) {
		super(mParams);
		// The listener may be null; every callback checks it before forwarding.
		this.externalListener = (MaxRewardedAdListener) mParams.getListener();
		initAdapter();
		// Clicks are timed from construction, so a click within 200 ms of creation is also
		// dropped.
		lastClickTime = System.currentTimeMillis();
	}

	@Override
	public Object getAdListener() {
		return this.adListener;
	}

	@Override
	public void attachListener() {
	}

	@Override
	public void detachListener() {
	}

	@Override
	public void clearAd() {
		super.clearAd();
		rewardShown.set(false);
	}

	@Override
	public void releaseAdInstance() {
		super.releaseAdInstance();
		rewardShown.set(false);
	}

	public AdInfo2 createAdInfo(MaxRewardedAd ad, String bannerTag, Object vastVideoConfig) {
		// Also stores the ad unit id in the adUnitId field.
		adUnitId = ad.getAdUnitId();
		return new AdInfo2(AdSdk.MAX, ad, AdFormat.REWARDED, adUnitId);
	}

	public final Object resolveAdObject(AdSdk adSdk, Object adObject) {
		// Looks for the serving network's own ad object inside the MAX object, searching to the
		// depth (MD) its config gives. When the network is not listed, its class is absent or the
		// search finds nothing, the passed object is returned.
		switch (adSdk) {
			case ADMOB:
				RewardedConfig4 admobConfig = (RewardedConfig4) AdNetworkManager.getInstance().getAdObject(AdSdk.ADMOB, AdFormat.REWARDED);
				RewardedAd rewardedAd = ReflectionUtils.findObject(AdObjectType.ADMOB_REWARDED_OBJECT, RewardedAd.class, adObject, admobConfig.getGenericConfig().getMd());
				if (rewardedAd != null) {
					return rewardedAd;
				}
				break;
			case GAM:
				GamRewardedConfig gamRewardedConfig = (GamRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.REWARDED);
				rewardedAd = ReflectionUtils.findObject(AdObjectType.GAM_REWARDED_OBJECT, RewardedAd.class, adObject, gamRewardedConfig.getGenericConfig().getMd());
				if (rewardedAd != null) {
					return rewardedAd;
				}
				break;
			case MINTEGRAL:
				MaxRewardedConfig mtgRewardedConfig = (MaxRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.REWARDED);
				if (CommonUtils.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
					// Mintegral searches the object in adRef instead of adObject.
					MBBidRewardVideoHandler mbBidRewardVideoHandler = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_MAX_REWARDED_OBJECT, MBBidRewardVideoHandler.class, adRef.get(), mtgRewardedConfig.getMaxAdViewConfig().getMd());
					if (mbBidRewardVideoHandler != null) {
						return mbBidRewardVideoHandler;
					}
				}
				break;
			case PANGLE:
				if (CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
					PangleRewardedConfig pangleConfig = (PangleRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.PANGLE, AdFormat.REWARDED);
					PAGRewardedAd pagRewardedAd = ReflectionUtils.findObject(AdObjectType.PANGLE_MAX_OBJECT, PAGRewardedAd.class, adObject, pangleConfig.getGenericConfig().getMd());
					if (pagRewardedAd != null) {
						return pagRewardedAd;
					} else {
						// Pangle is the only case that logs a warning when extraction fails or its
						// class is absent.
						Logger.logWarning("Can not extract com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd Object from Max mediation MD[" + pangleConfig.getGenericConfig().getMd() + "]!", true);
					}
				} else {
					Logger.logWarning("There is no class[com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd] can not work with Pangle!", true);
				}
				break;
			default:
				break;
		}
		return adObject;
	}
}
