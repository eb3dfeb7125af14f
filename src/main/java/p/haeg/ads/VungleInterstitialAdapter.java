package p.haeg.ads;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

/**
 * Vungle interstitial handling, tied to the VungleActivity that Unity-style lookup finds as the
 * current activity.
 */
public class VungleInterstitialAdapter extends AdNetworkBase {

	public InterstitialAdConfig adConfig;

	public VungleInterstitialAdapter(AdNetworkParams params) {
		super(params, new FeaturesController(new AdConfigParams(
				params.getEventBus(),
				params.getScope(),
				AdSdk.VUNGLE,
				AdFormat.INTERSTITIAL,
				"com.vungle.warren.ui.VungleActivity",
				false,
				null)
		), false);
		// The config has to be loaded before initAdData, which may rely on it.
		loadAdConfig();
		initAdData(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
	}

	@Override
	public void createAdInstance(Object ad, AdData adInfo) {
		adInstance = new VungleAdInstance(ad, adInfo, ((VungleAdDataHolder) getParams().getDataHolder()));
	}

	@Override
	public void reloadConfig() {
		loadAdConfig();
	}

	@Override
	public VerificationStatus getVerificationStatus() {
		// Verification is never awaited for this network.
		return VerificationStatus.DO_NOT_WAIT;
	}

	public final void loadAdConfig() {
		adConfig = (InterstitialAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
	}

	@Override
	public void onAdObjectReady(Object adObject) {
		super.onAdObjectReady(adObject);
		// The Vungle activity class is optional at runtime. Without it, only the base handling
		// runs.
		if (!ClassUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) {
			return;
		}

		try {
			// Throws ClassCastException when the foreground activity is not Vungle's. This is
			// caught below and only logged.
			VungleActivity activity = (VungleActivity) ActivityTracker.getCurrentActivity();
			// Dispatched before the null check, so listeners can also receive a null activity.
			getEventDispatcher().dispatch(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
			if (activity == null) {
				return;
			}
			adInstance.onAdDisplayed(activity);

			ExtractorParams traverserParams =
					new ExtractorParams(
							getParams().getAdId(),
							AdObjectType.VUNGLE_INTERSTITIAL_WEBVIEW,
							activity,
							adConfig.getConfigData().getMd(),
							eventBus,
							VungleInterstitialAdapter.class,
							"onAdDisplayed");

			getViewExtractor().extract(traverserParams);

		} catch (ClassCastException e) {
			Logger.log(e);
		}
	}
}
