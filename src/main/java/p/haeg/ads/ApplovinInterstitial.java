/*
 * Tracks one AppLovin interstitial on top of AdNetworkBase2. The constructor builds a
 * FeaturesController for this format, using the two fullscreen activity class names and an
 * ExoPlayer muter. It then loads adSettings and starts the ad through initAd. bindAdData installs
 * an AppLovinInterstitialWrapper as verifier, and onAdLoaded gathers URLs from the loaded ad's
 * JSON into webViewKeys. onAdObjectReady looks for the ad's WebView, then polls for the fullscreen
 * activity to reach its player view and root WebView. Under AdMob or GAM mediation, onReset
 * removes this zone from the AppLovin adapter's map, and onAdDestroyed empties the collected URLs.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.ApplovinAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ApplovinInterstitial extends AdNetworkBase2 {

	public AppLovinInterstitialConfig adSettings;
	public Set<String> webViewKeys;

	public ApplovinInterstitial(AdNetworkParams adNetworkParams) {
		// The last argument is true only when the params carry a mediation event.
		super(adNetworkParams, createBaseConfig(adNetworkParams), adNetworkParams.getMediationEvent() != null);
		// Settings load before initAd, because the display and cleanup paths read
		// adSettings.
		loadSettings();
		initAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, new ExtraParams());
	}

	public static FeaturesController createBaseConfig(AdNetworkParams adNetworkParams) {
		return new FeaturesController(new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, getActivityClassNames(), false, createAudioTrackConfig(adNetworkParams)));
	}

	public static VideoMuter createAudioTrackConfig(AdNetworkParams adNetworkParams) {
		return new ExoPlayerMuter(new PlayerParams(
				AdSdk.APPLOVIN,
				AdFormat.INTERSTITIAL,
				AdDataType.MRAID,
				adNetworkParams.getScope(),
				AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK,
				Dispatchers.getDefault(),
				Dispatchers.getMain(),
				AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK.toString(),
				PlayerConfigOwner.AD));
	}

	/**
	 * Returns a new list on each call. The same names feed the FeaturesController and the
	 * isAnyClassPresent check in onAdObjectReady.
	 */
	public static List<String> getActivityClassNames() {
		ArrayList<String> list = new ArrayList<>();
		list.add("com.applovin.adview.AppLovinFullscreenActivity");
		list.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
		return list;
	}

	@Override
	public void reloadConfig() {
		loadSettings();
	}

	// Under AdMob/GAM mediation, drops this zone's entry from the AppLovin adapter's map
	@Override
	public void onReset() {
		super.onReset();
		// For any other mediator only super.onReset runs.
		if (getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.ADMOB || getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.GAM) {
			// The class-name check comes first, so the ApplovinAdapter type is used only when that
			// class is on the classpath.
			if (!CommonUtils.isClassAvailable("com.applovin.mediation.ApplovinAdapter")) return;

			if (getAdNetworkParams().getMediatorExtraData().getBundle() == null) return;

			String mZoneId = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");
			if (TextUtils.isEmpty(mZoneId)) return;

			// The adapter is found inside the mediated ad object along the configured md path.
			// This reads adSettings, which the constructor loads.
			ApplovinAdapter adapter = ReflectionUtils.findObject(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER, ApplovinAdapter.class, getAdNetworkParams().getMediatorExtraData().getAd(), adSettings.getRefStringConfig().getMd());

			if (adapter == null) {
				return;
			}

			// The name of the map field comes from config. getFieldValue searches only the
			// adapter's own class and returns null if the value is not a Map.
			Map<?, ?> map = ActivityTracker.getFieldValue(adapter, adSettings.getRefStringConfig().getKey(), Map.class);

			if (map != null) {
				// Map.remove may throw, for example on an unmodifiable map, so the failure is
				// logged and ignored.
				try {
					map.remove(mZoneId);
				} catch (Exception e) {
					Logger.ignoreException(e);
				}
			}
		}
	}

	public final void loadSettings() {
		// The manager's entry for AppLovin interstitials must be an AppLovinInterstitialConfig,
		// otherwise this cast throws.
		adSettings = (AppLovinInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
	}

	@Override
	public void onAdLoaded(Object loadedAd) {
		super.onAdLoaded(loadedAd);
		verifier.onAdLoaded(loadedAd);
		AdReferenceHolder adReferenceHolder = verifier.getReferenceHolder();
		// With no holder or no ad object, extractUrls receives null. Otherwise the ad object is
		// cast to JSONObject.
		JSONObject jsonData = adReferenceHolder == null || adReferenceHolder.getAdObject() == null ? null : (JSONObject) adReferenceHolder.getAdObject();
		webViewKeys = CommonUtils.extractUrls(jsonData);
		// Loading reports the ad as not verified with reason AD_VALIDATED_ON_DISPLAY, so the ad is
		// checked when it is shown.
		getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), AdFormat.INTERSTITIAL, AdSdk.APPLOVIN, getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
	}

	@Override
	public void bindAdData(Object loadedAd, AdInfo2 adapter) {
		AdReferenceHolder adReferenceHolder = getAdNetworkParams().getMetaDataExtractor();
		// Without a metadata extractor, verifier keeps its previous value.
		if (adReferenceHolder == null) return;

		// The extractor is passed on as an AdPayload, so it must be one.
		AppLovinInterstitialWrapper instance = new AppLovinInterstitialWrapper(loadedAd, adapter, null, (AdPayload) adReferenceHolder);
		verifier = instance;
	}

	@Override
	public void onAdObjectReady(Object ad) {
		super.onAdObjectReady(ad);
		// The WebView path is chosen from config by the mediation SDK and the interstitial format.
		WebView webView = ReflectionUtils.findObject(AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW, WebView.class, ad, adSettings.getWvConfig().getActualMd(verifier.getMediationSdk(), AdFormat.INTERSTITIAL));
		if (webView != null) {
			blockChecker.setWebView(webView);
			// webViewKeys is null until onAdLoaded has run, and in that case the URL check is
			// skipped.
			if (webViewKeys != null) {
				isUrlBlocked(new WeakReference<WebView>(webView), webViewKeys);
			}
		}

		// If neither fullscreen activity class is loaded, polling is skipped. Any WebView set
		// above stays set.
		if (!isAnyClassPresent(getActivityClassNames())) {
			Logger.ignoreFlaggedSevere("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
			return;
		}

		// Initial delay, timeout and delay multiplier all come from adSettings.
		PollerConfig config = new PollerConfig(adSettings.getPollerConfig().getInitialDelayMS(), adSettings.getPollerConfig().getTimeoutMS(), adSettings.getPollerConfig().getDelayMultiplayer(), getAdNetworkParams().getScope(), "i2", AppLovinFullscreenActivity.class.getSimpleName());
		PollerLauncher.Companion.start(config, () -> {
			// getCurrentActivity returns the first unpaused activity, so a result appears only
			// when that activity is AppLovin's fullscreen one.
			Activity currentActivity = ActivityTracker.getCurrentActivity();
			if (currentActivity instanceof AppLovinFullscreenActivity) {
				return (AppLovinFullscreenActivity) currentActivity;
			} else {
				return null;
			}
		}, activity -> {
			if (activity != null) {
				// Searches the activity's views for a player whose package matches one of the
				// MRAID player keys.
				View exoplayer = ViewFinder.findViewByPackage(activity, adSettings.getAdPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]));
				if (exoplayer != null) {
					getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, exoplayer);
				} else {
					Logger.ignoreFlaggedSevere("Can not extract exoplayer for Applovin Interstitial Mraid Ad Network, so can not start AudioTrack extractor", true);
				}
				verifier.bindActivity(activity);
				getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
				// The root-view search runs only when the ad object held no WebView, which the
				// lambda captures from the enclosing method.
				if (webView == null) {
					WebView rootWebView = WebViewUtils.findWebViewIn(activity.getWindow().getDecorView().getRootView());
					blockChecker.setWebView(rootWebView);
					if (webViewKeys != null) {
						isUrlBlocked(new WeakReference<WebView>(rootWebView), webViewKeys);
					}
				}
			}
			// The callback is a Kotlin function type, so it returns Unit.INSTANCE.
			return Unit.INSTANCE;
		});
	}

	@Override
	public void onAdDestroyed() {
		super.onAdDestroyed();
		// The set is emptied, not replaced, so a later onAdObjectReady skips the URL check only if
		// webViewKeys is null.
		if (webViewKeys != null) {
			webViewKeys.clear();
		}
	}
}
