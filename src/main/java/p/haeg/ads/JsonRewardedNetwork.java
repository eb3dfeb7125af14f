/*
 * Tracks AppLovin rewarded ads that are delivered as JSON. The constructor builds a
 * FeaturesController whose muter depends on the AppLovin SDK version and whose allowed activities
 * are AppLovin's two fullscreen activities, then loads the rewarded config and processes the
 * loaded ad. When the ad is shown, onAdObjectReady binds the AppLovin activity, publishes display
 * and player-view events on the event bus and passes both the activity and the shown instance to
 * the resource tracker through sendEvent. onReset also removes this zone's entry from the AppLovin
 * renderer of the Google mediation adapter when that adapter is in use.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class JsonRewardedNetwork extends AdNetworkBase {

    public RewardedAdConfig rewardedConfig;

    public JsonRewardedNetwork(AdNetworkParams params) {
        super(params, createConfig(params));
        // rewardedConfig is loaded before processAd runs. sendEvent, onReset and onAdObjectReady
        // all dereference it.
        initController();
        processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public static VideoMuter createMediaAdapter(AdNetworkParams params) {
        // A supported AppLovin version selects the AudioTrack player config, and any other version
        // selects the MediaPlayer one. Both are wrapped in ExoPlayerMuter.
        if (AdNetworkUtils.INSTANCE.isVersionSupported(SdkVersions.INSTANCE.getAppLovinVersion())) {
            return new ExoPlayerMuter(
                    createPlayerConfig(params, AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK)
            );
        }
        return new ExoPlayerMuter(
                createPlayerConfig(params, AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER)
        );
    }

    public static FeaturesController createConfig(AdNetworkParams params) {

        AdConfigParams adConfigParams = new AdConfigParams(
                params.getEventBus(), params.getScope(),
                AdSdk.APPLOVIN, AdFormat.REWARDED,
                getAllowedActivities(), false, createMediaAdapter(params));
        return new FeaturesController(adConfigParams);
    }

    public static List<String> getAllowedActivities() {
        List<String> strings = new ArrayList<>();
        strings.add("com.applovin.adview.AppLovinFullscreenActivity");
        strings.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return strings;
    }

    @Override
    public JSONObject extractJson(Object ad) {
        // Reads the JSON held by the current adSource and ignores the ad argument. Returns null
        // when there is no holder or the holder has no object yet.
        AdReferenceHolder adRef = adSource.getReferenceHolder();
        if (adRef == null) {
            return null;
        }
        Object obj = adRef.getAdObject();
        if (obj != null) {
            return (JSONObject) obj;
        }
        return null;
    }

    @Override
    public void onReset() {
        super.onReset();
        // The cleanup runs only when all of these hold: the ad was mediated through AdMob or GAM,
        // the Google AppLovin adapter class is present, and the mediator bundle has a non-empty
        // zone_id. If any check fails, the method returns right after super.onReset.
        if (!((getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.ADMOB)
                || (getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.GAM))) {
            return;
        }
        if (!CommonUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")) {
            return;
        }
        if (getAdNetworkParams().getMediatorExtraData().getBundle() == null) {
            return;
        }
        String zone = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");
        if (TextUtils.isEmpty(zone)) {
            return;
        }
        // Finds the adapter's renderer inside the mediated ad object by reflection, using the md
        // value from the rewarded config.
        AppLovinRewardedRenderer appLovinRewardedAd = ReflectionUtils.findObject(
                AdObjectType.APPLOVIN_REWARDED_INTERNAL_AD,
                AppLovinRewardedRenderer.class,
                getAdNetworkParams().getMediatorExtraData().getAd(),
                rewardedConfig.getRefStringConfig().getMd());
        if (appLovinRewardedAd == null) {
            return;
        }
        // Removes this zone's entry from the renderer's internal map
        Map webview = ActivityTracker.getFieldValue(
                appLovinRewardedAd,
                rewardedConfig.getRefStringConfig().getKey(),
                Map.class);
        // Any exception from the removal is logged and ignored, so the reset still completes.
        if (webview != null) {
            try {
                webview.remove(zone);
            } catch (Exception e) {
                Logger.ignoreException(e);
            }
        }
    }

    public final void initController() {
        rewardedConfig = (RewardedAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public static PlayerParams createPlayerConfig(AdNetworkParams params, AdObjectType rewardedJsonMediaPlayer) {
        return new PlayerParams(
                AdSdk.APPLOVIN, AdFormat.REWARDED, AdDataType.JSON,
                params.getScope(), rewardedJsonMediaPlayer,
                Dispatchers.getDefault(), Dispatchers.getMain(),
                rewardedJsonMediaPlayer.toString(), PlayerConfigOwner.AD);
    }

    public final void sendEvent(Object context, String callbackType) {
        // Hands the tracker the given object with the web-view JSON metadata from rewardedConfig,
        // the blockDetector and the callback type as its label.
        getResourceTracker().track(new ExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_REWARDED_JSON_WEBVIEW,
                context,
                rewardedConfig.getWvConfig().getJsonMD(),
                blockDetector,
                JsonRewardedNetwork.class,
                callbackType
        ));
    }

    @Override
    public void bindAdData(Object network, AdInfo2 base) {
        AdReferenceHolder json = getAdNetworkParams().getMetaDataExtractor();
        // Without a metadata extractor, adSource stays as it was. Otherwise the extractor is cast
        // to AdPayload and wrapped together with the network object.
        if (json == null) {
            return;
        }
        this.adSource = new AppLovinRewardedWrapper(network, base, AdType.REWARDED_AD_JSON, (AdPayload) json);
    }

    @Override
    public Object extractAdData(Object ad, String callbackType) {
        // The callbackType argument is ignored. The load is always reported as
        // onAdLoadedExcludeData, and the ad comes back unchanged.
        sendEvent(ad, "onAdLoadedExcludeData");
        return ad;
    }

    @Override
    public Object extractPlayerData(Object ad) {
        return null;
    }

    @Override
    public void onAdObjectReady(Object displayedInstance) {
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, displayedInstance);
        // If neither AppLovin fullscreen activity class is present, only ON_AD_DISPLAYED is
        // published and every activity step is skipped.
        if (!isAnyClassPresent(getAllowedActivities())) {
            Logger.ignoreFlaggedSevere("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
            return;
        }
        Activity activity = ActivityTracker.getCurrentActivity();
        // Only an AppLovinFullscreenActivity is bound to adSource. The activity event and
        // sendEvent below still run with whatever activity is current.
        if (activity instanceof AppLovinFullscreenActivity) {
            this.adSource.bindActivity(activity);
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        sendEvent(activity, "onAdDisplayed");
        // Looks in the activity for a view matching the JSON player view package keys. A match is
        // published as player data.
        View view = ViewFinder.findViewByPackage(activity,
                rewardedConfig.getAdPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys().toArray(new String[]{}));
        if (view != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, view);
        } else {
            Logger.ignoreFlaggedSevere("Can not extract exoplayer for Applovin Rewarded Json Ad Network, so can not start AudioTrack extractor", true);
        }
        // The shown instance is sent after the activity, so the tracker gets both under the same
        // onAdDisplayed label.
        sendEvent(displayedInstance, "onAdDisplayed");
    }
}
