/*
 * Verifies APPLOVIN interstitial ads whose data arrives as JSON. The constructor loads the network
 * config into interstitialBridge and binds the ad through processAd. At load time, extractAdData
 * starts WebView tracking and extractJson hands the stored JSON to verification. At display time,
 * the fullscreen activity is found at once or by polling, and handleActivity publishes it, finds
 * the player view and tracks WebViews on both the activity and the ad. onReset also removes the
 * zone's cached entry from the mediation adapter when the ad came through ADMOB or GAM.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.ApplovinAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ApplovinInterstitialAdapter extends AdNetworkBase {

    /**
     * Network config read by polling, WebView tracking, the player lookup and onReset. It is
     * fetched in initManager.
     */
    public AppLovinInterstitialConfig interstitialBridge;

    public ApplovinInterstitialAdapter(AdNetworkParams adNetworkParams) {
        super(
                adNetworkParams,
                createParams(adNetworkParams)
        );
        // The config is loaded before the ad is bound, so later callbacks can read it.
        initManager();
        processAd(
                adNetworkParams.getLoadedAd(),
                adNetworkParams.getMediatorExtraData(),
                null
        );
    }

    /**
     * Builds the features for APPLOVIN interstitials, with the known activity names and a
     * JSON-based ExoPlayer muter.
     */
    public static FeaturesController createParams(AdNetworkParams mediatorExtraData) {
        return new FeaturesController(
                new AdConfigParams(
                        mediatorExtraData.getEventBus(),
                        mediatorExtraData.getScope(),
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        getKnownActivities(),
                        false,
                        createAdapterConfig(mediatorExtraData)
                )
        );
    }

    /**
     * Audio-track muter config for JSON interstitials. The object type's own string doubles as the
     * name argument.
     */
    public static VideoMuter createAdapterConfig(AdNetworkParams mediatorExtraData) {
        return new ExoPlayerMuter(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        AdDataType.JSON,
                        mediatorExtraData.getScope(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD
                )
        );
    }

    /**
     * Returns a new list on each call. onAdObjectReady uses it to check whether these classes are
     * present.
     */
    public static List<String> getKnownActivities() {
        List<String> knownActivities = new ArrayList<>();
        knownActivities.add("com.applovin.adview.AppLovinFullscreenActivity");
        knownActivities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return knownActivities;
    }

    @Override
    public JSONObject extractJson(Object ad) {
        AdReferenceHolder adSource = this.adSource.getReferenceHolder();
        if (adSource == null) {
            return null;
        }
        Object adReferenceHolder = adSource.getAdObject();
        if (adReferenceHolder != null) {
            return (JSONObject) adReferenceHolder;
        } else {
            return null;
        }
    }

    @Override
    public Object extractPlayerData(Object ad) {
        return null;
    }

    // Polls until the AppLovin fullscreen activity is on top, then handles it
    public final void waitForActivity(Object ad) {
        // Poll timing comes from interstitialBridge's poller config. The probe returns the current
        // activity only when it is AppLovinFullscreenActivity, and the result handler passes that
        // activity to handleActivity.
        PollerLauncher.Companion.start(
                new PollerConfig(
                        interstitialBridge.getPollerConfig().getInitialDelayMS(),
                        interstitialBridge.getPollerConfig().getTimeoutMS(),
                        interstitialBridge.getPollerConfig().getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        "g2",
                        "g2"
                ),
                () -> {
                    Activity activity = ActivityTracker.getCurrentActivity();
                    if (activity instanceof AppLovinFullscreenActivity) {
                        return activity;
                    }
                    return null;
                },
                (activity) -> {
                    handleActivity(activity, ad);
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void onReset() {
        super.onReset();
        // Cache cleanup applies only when all of these hold: the ad is mediated by ADMOB or GAM,
        // the mediation adapter class is on the classpath, and the bundle carries a non-empty
        // zone_id. Any other case returns right after the base reset.
        if (getAdNetworkParams().getMediatorExtraData().getAdSdk() != AdSdk.ADMOB
                && getAdNetworkParams().getMediatorExtraData().getAdSdk() != AdSdk.GAM) {
            return;
        }
        if (!CommonUtils.isClassAvailable("com.applovin.mediation.ApplovinAdapter")) {
            return;
        }
        if (getAdNetworkParams().getMediatorExtraData().getBundle() == null) {
            return;
        }
        String zoneId = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }
        // Finds the mediation adapter object reachable from the mediated ad, using the config's md
        // value for the lookup.
        ApplovinAdapter rewardedAdapter = ReflectionUtils.findObject(
                AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER,
                ApplovinAdapter.class,
                getAdNetworkParams().getMediatorExtraData().getAd(),
                interstitialBridge.getRefStringConfig().getMd()
        );
        if (rewardedAdapter == null) {
            return;
        }
        // Drop the zone's entry from the adapter's internal map
        Map<String, Object> appLovinSdkManager = ActivityTracker.getFieldValue(rewardedAdapter, interstitialBridge.getRefStringConfig().getKey(), Map.class);
        if (appLovinSdkManager == null) {
            return;
        }
        // Exceptions from remove, such as those from a map that cannot be modified, are logged and
        // ignored, so the reset still finishes.
        try {
            appLovinSdkManager.remove(zoneId);
        } catch (Exception e) {
            Logger.ignoreException(e);
        }
    }

    public final void initManager() {
        // Reads the APPLOVIN interstitial config from AdNetworkManager. The cast fails if a
        // different config type is registered.
        interstitialBridge = (AppLovinInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // Without a metadata extractor nothing is bound, and adSource is left unchanged.
        AdReferenceHolder mediatorExtraData = getAdNetworkParams().getMetaDataExtractor();
        if (mediatorExtraData == null) {
            return;
        }
        adSource = new AppLovinInterstitialWrapper(
                ad,
                adInfo,
                AdType.INTERSTITIAL_AD_JSON,
                (AdPayload) mediatorExtraData
        );
    }

    public final void dispatchWebViewEvent(Object ad, String eventName) {
        // Registers a WebView extractor for the given object and event name, using the config's
        // JSON md value, with blockDetector receiving the results.
        getResourceTracker().track(
                new ExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
                        ad,
                        interstitialBridge.getWvConfig().getJsonMD().intValue(),
                        blockDetector,
                        ApplovinInterstitialAdapter.class,
                        eventName
                )
        );
    }

    @Override
    public Object extractAdData(Object ad, String nil) {
        dispatchWebViewEvent(ad, "onAdLoadedExcludeData");
        return ad;
    }

    @Override
    public void onAdObjectReady(Object ad) {
        // Announces the display first and does not call the base onAdObjectReady. If
        // isAnyClassPresent finds no known activity class, it logs and stops there.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, ad);
        if (!isAnyClassPresent(getKnownActivities())) {
            Logger.ignoreFlaggedSevere(
                    "We do not have known class for applovin, so do not extracting Applovin Activity!!!",
                    true
            );
            return;
        }
        Activity currentActivity = ActivityTracker.getCurrentActivity();

        // The AppLovin fullscreen activity is handled right away. Otherwise polling starts and
        // waits for it.
        if (currentActivity instanceof AppLovinFullscreenActivity) {
            handleActivity(currentActivity, ad);
        } else {
            waitForActivity(ad);
        }
    }

    public final void handleActivity(Activity activity, Object ad) {
        // A null activity is ignored. Otherwise the activity is published and its WebViews are
        // tracked. The player view is then looked up by the config's package keys and published if
        // found, and finally WebViews are tracked on the ad object too.
        if (activity != null) {
            if (activity instanceof AppLovinFullscreenActivity) {
                adSource.getCreativeId(activity);
            }
            getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            dispatchWebViewEvent(activity, "onAdDisplayed");

            View playerView = ViewFinder.findViewByPackage(activity, interstitialBridge.getAdPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
            if (playerView != null) {
                getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
            } else {
                Logger.ignoreFlaggedSevere(
                        "Can not extract exoplayer for Applovin Interstitial Json Ad Network, so can not start AudioTrack extractor",
                        true
                );
            }
            dispatchWebViewEvent(ad, "onAdDisplayed");
        }
    }
}
