/*
 * Per-display handler for Vungle interstitials that inspects the ad through its full-screen
 * activity instead of at load time. The constructor builds a FeaturesController keyed to the
 * VungleActivity class name. It then loads the interstitial config from AdNetworkManager and
 * processes the loaded ad, and bindAdData wraps that ad in a VungleAdInstance. When the ad object
 * is ready, the current activity is published on the event bus and bound to the ad source. Its
 * WebView is then handed to the resource tracker together with the config's WebView settings.
 */
package p.haeg.ads;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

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
		));
		// The config has to be loaded before processAd, which may rely on it.
		loadAdConfig();
		processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
	}

	@Override
	public void bindAdData(Object ad, AdInfo2 adInfo) {
		adSource = new VungleAdInstance(ad, adInfo, ((VungleAdDataHolder) getAdNetworkParams().getMetaDataExtractor()));
	}

	@Override
	public void reloadConfig() {
		loadAdConfig();
	}

	@Override
	public VerificationStatus getVerificationStatus() {
		return VerificationStatus.DO_NOT_WAIT;
	}

	public final void loadAdConfig() {
		// The cast assumes the manager holds an InterstitialAdConfig for this SDK and format;
		// reloadConfig reads it again.
		adConfig = (InterstitialAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
	}

	@Override
	public void onAdObjectReady(Object adObject) {
		super.onAdObjectReady(adObject);
		// All activity work is skipped when the Vungle activity class is not on the classpath, so
		// the cast below is never attempted.
		if (!CommonUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) {
			return;
		}

		try {
			// If another activity is on top, the cast fails and the exception is caught below and
			// only logged.
			VungleActivity activity = (VungleActivity) ActivityTracker.getCurrentActivity();
			// Published before the null check, so subscribers may receive a null activity.
			getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
			if (activity == null) {
				return;
			}
			adSource.bindActivity(activity);

			ExtractorParams traverserParams =
					new ExtractorParams(
							getAdNetworkParams().getScope(),
							AdObjectType.VUNGLE_INTERSTITIAL_WEBVIEW,
							activity,
							adConfig.getWebViewConfig().getMd(),
							blockDetector,
							VungleInterstitialAdapter.class,
							"onAdDisplayed");

			// The tracker gets this class and the "onAdDisplayed" name along with the activity and
			// block detector.
			getResourceTracker().track(traverserParams);

		} catch (ClassCastException e) {
			Logger.log(e);
		}
	}

	/**
	 * The ad is checked through its activity's WebView on display, so nothing is taken at load.
	 */
	@Override
	public Object extractAdData(Object ad, String eventName) {
		return null;
	}

	@Override
	public Object extractPlayerData(Object ad) {
		return null;
	}

	@Override
	public JSONObject extractJson(Object ad) {
		Object data = adSource.getReferenceHolder() != null ? adSource.getReferenceHolder().getAdObject() : null;
		// The ad source's held object is returned only when it is a JSONObject; in every other
		// case the result is null.
		return data instanceof JSONObject ? (JSONObject) data : null;
	}
}
