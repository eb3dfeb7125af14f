/*
 * Sits between a Google Ad Manager banner view and the app's own AdListener. It saves the app's
 * listener, puts a proxy listener on the view, and forwards each event to the saved listener. When
 * the view reports a load, the proxy drops any earlier per-network adapter and calls loadAd.
 * loadAd reads the response info and size from the view, then on the task executor resolves which
 * network served the ad, swaps in that network's inner view where one is found, and builds a
 * banner adapter for it. The app's onAdLoaded is posted to the main thread after that task, and
 * clearAd puts the saved listener back on the view.
 */
package p.haeg.ads;

import android.widget.FrameLayout;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.vungle.warren.ui.view.VungleBannerView;

public class GamBannerAd extends BaseAdAdapter<AdManagerAdView> {

	/**
	 * The app's listener as read from the view in captureOriginalListener; each proxy callback
	 * forwards to it when it is non-null.
	 */
	public AdListener adListener = null;

	public GamBannerAd(MediationParams params) {
		super(params);
		initAdapter();
	}

	@Override
	public void captureOriginalListener() {
		// Must run before attachListener, or the app's own listener is lost and nothing can be
		// forwarded to it.
		adListener = adRef.get().getAdListener();
	}

	@Override
	public void attachListener() {
		if (adRef != null && adRef.get() != null) {
			// From here every load, failure, impression, open, close and click on the view passes
			// through the proxy before it reaches the app.
			adRef.get().setAdListener(listenerProxy);
		}
	}

	@Override
	public void clearAd() {
		if (adRef != null && adRef.get() != null) {
			// The view is handed back to the app's listener before the base cleanup runs.
			adRef.get().setAdListener(adListener);
		}
		super.clearAd();
	}

	@Override
	public void loadAd(Object passback) {
		// State from any earlier load is reset before the new ad is examined.
		adStateHolder.reset();
		String adapterClassName = null;
		// With no view left, the app is still told the ad loaded, and no adapter is built.
		if (adRef.get() == null) {
			if (adListener != null) {
				adListener.onAdLoaded();
			}
			return;
		}
		// Without response info the ad is treated as served by GAM itself; otherwise the mediation
		// adapter class name is used to find the serving network.
		if (adRef.get().getResponseInfo() != null) {
			adapterClassName = adRef.get().getResponseInfo().getMediationAdapterClassName();
		} else {
			adapterClassName = AdSdk.GAM.getName();
		}
		AdInfo2 adInfo = createAdData(adRef.get(), null, null);
		// For a 320 by 50 banner this records a BANNER size config of width 320 and height 50;
		// with no ad size the info carries no size.
		if (adRef.get().getAdSize() != null) {
			adInfo.setSize(new AdSizeConfig(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
		}
		String finalAdapterClassName = adapterClassName;
		TaskExecutor.getInstance().execute(
				new SafeTask(() -> {
					// The view can be released between scheduling and running, so it is checked
					// again on the worker.
					if (adRef == null || adRef.get() == null) {
						return;
					}
					MediationResponseUtils.reportMediationCredentials(adRef.get().getResponseInfo(), adInfo);
					MediationResponseUtils.reportBiddingWinner(adRef.get(), adInfo, finalAdapterClassName);
					AdSdk providerAdSdk = AdNetworkRouter.resolveAdSdk(AdSdk.GAM, adInfo.getAdUnitId(), false, finalAdapterClassName, AdFormat.BANNER);
					// An unsupported network ends the task here, so no adapter is created for this
					// load.
					if (reportUnsupported(providerAdSdk, AdFormat.BANNER)) {
						return;
					}
					Object adView = adRef.get();
					adView = wrapAdView(providerAdSdk, adView);
					adInstance = AdNetworkRouter.createBannerAdapter(providerAdSdk, new AdNetworkParams(adStateHolder, adInfo, adView, eventBus, ahListener, null, null, null, inAppBidding));
					if (adInstance != null) {
						adInstance.onAdLoaded(adRef.get());
					}
				}), (task) -> CommonUtils.runOnMainThread(() -> {
					if (adListener != null) {
						adListener.onAdLoaded();
					}
				})
		);

	}

	/**
	 * Returns the serving network's inner view when a reflective search finds it, and otherwise
	 * the given view unchanged. Facebook and Vungle are searched only when that network's class is
	 * present, using the config held for that network's banner. Chartboost and Fyber look for a
	 * FrameLayout. Any other network falls through with no change.
	 */
	public final Object wrapAdView(AdSdk providerAdSdk, Object adView) {
		switch (providerAdSdk) {
			case FACEBOOK:
				if (CommonUtils.isClassAvailable("com.facebook.ads.AdView")) {
					AdConfigHolder2 facebookHolder = (AdConfigHolder2) AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.BANNER);
					AdView fbAdView = ReflectionUtils.findObject(AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW, AdView.class, adView, facebookHolder.getFviewConfig().getMd());
					if (fbAdView != null) {
						adView = fbAdView;
					}
				}
				break;
			case VUNGLE:
				if (CommonUtils.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
					VungleAdHolder vungleHolder = (VungleAdHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.BANNER);
					VungleBannerView vungleView = ReflectionUtils.findObject(AdObjectType.VUNGLE_BANNER_VIEW, VungleBannerView.class, adView, vungleHolder.getViewConfig().getMd());
					if (vungleView != null) {
						adView = vungleView;
					}
				}
				break;
			case CHARTBOOST:
			case FYBER:
				FrameLayout container = ReflectionUtils.findObject(FrameLayout.class, adView, 6);
				if (container != null) {
					adView = container;
				}
		}
		return adView;
	}

	/**
	 * Only the view's ad unit id is read; the format name and extra argument are ignored and the
	 * format is fixed to banner.
	 */
	public AdInfo2 createAdData(AdManagerAdView adView, String adFormatName, Object missingData) {
		return new AdInfo2(AdSdk.GAM, adView, AdFormat.BANNER, adView.getAdUnitId());
	}

	@Override
	public Object getAdListener() {
		return null;
	}

	public final AdListener listenerProxy = new AdListener() {

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			super.onAdFailedToLoad(loadAdError);
			if (adListener != null) {
				adListener.onAdFailedToLoad(loadAdError);
			}
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
			if (adListener != null) {
				adListener.onAdImpression();
			}
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// The adapter built for the previous ad is dropped first, and the fresh loadAd is what
			// finally calls the app's onAdLoaded.
			releaseAdInstance();

			loadAd(null);

		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// The adapter is told the ad object is ready before the app hears of the open.
			CommonUtils.runOnMainThread(() -> {
				if (adInstance != null) {
					adInstance.onAdObjectReady(adRef.get());
				}
				if (adListener != null) {
					adListener.onAdOpened();
				}
			});
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			CommonUtils.runOnMainThread(() -> {
				if (adInstance != null) {
					adInstance.onStop();
				}
				// After a close the adapter is stopped and released, so until the next load there
				// is no adapter to notify.
				releaseAdInstance();
				if (adListener != null) {
					adListener.onAdClosed();
				}
			});
		}

		@Override
		public void onAdClicked() {
			super.onAdClicked();
			if (adListener != null) {
				adListener.onAdClicked();
			}
		}
	};

}
