/*
 * Handles a Facebook rewarded video ad for the wider engine. The constructor builds a features
 * controller from the required classes and an ExoPlayer muter config, loads the rewarded config
 * from AdNetworkManager and processes the loaded ad. The RewardedVideoAd is found either directly
 * or by reflection, bound as a FacebookRewardedAdapter2 in adSource, and its JSON is read back
 * through adSource's reference holder. Readiness of the ad object is also published as a
 * player-data event on the main looper.
 */
package p.haeg.ads;

import android.os.Looper;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookRewardedAdapter extends AdNetworkBase {

    /**
     * The class names checked in extractAdData; it goes on if at least one of them can be loaded.
     */
    public static final List<String> REQUIRED_CLASSES = new ArrayList<>();

    static {
        REQUIRED_CLASSES.add("com.facebook.ads.RewardedVideoAd");
        REQUIRED_CLASSES.add("com.facebook.ads.AudienceNetworkActivity");
    }

    public RewardedConfig5 rewardedManager;

    /**
     * Builds the feature controller before the manager is loaded; processAd runs last, so
     * rewardedManager is already set when extractAdData or bindAdData are reached through it.
     */
    public FacebookRewardedAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams,
                new FeaturesController(
                        new AdConfigParams(
                                adNetworkParams.getEventBus(),
                                adNetworkParams.getScope(),
                                AdSdk.FACEBOOK,
                                AdFormat.REWARDED,
                                REQUIRED_CLASSES,
                                false,
                                new ExoPlayerMuter(
                                        new PlayerParams(AdSdk.FACEBOOK,
                                                AdFormat.REWARDED,
                                                AdDataType.JSON,
                                                adNetworkParams.getScope(),
                                                AdObjectType.UNCACHEABLE,
                                                Dispatchers.getDefault(),
                                                Dispatchers.getMain(),
                                                "o6" + "_" + "AudioTrack",
                                                PlayerConfigOwner.AD
                                        )
                                )
                        )
                )
        );
        // Must run before processAd, because extractAdData reads rewardedManager's config.
        loadManager();
        processAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    @Override
    public void bindAdData(Object loadedAd, AdInfo2 adInfo) {
        adSource = new FacebookRewardedAdapter2(loadedAd, adInfo);
    }

    @Override
    public Object extractAdData(Object loadedAd, String adKey) {
        // Returns null only when none of the required classes can be loaded.
        if (!isAnyClassPresent(REQUIRED_CLASSES)) {
            return null;
        }

        // A loaded ad that already is a RewardedVideoAd needs no reflection.
        if (loadedAd instanceof RewardedVideoAd) {
            return loadedAd;
        }

        // Searches the wrapper by reflection, with a search value taken from rewardedManager for
        // adSource's mediation SDK. adSource and rewardedManager must both be set before this path
        // runs.
        return ReflectionUtils.findObject(
                AdObjectType.FACEBOOK_REWARDED_VIDEO_OBJECT,
                RewardedVideoAd.class,
                loadedAd,
                rewardedManager.getAdViewDetails()
                        .getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED));
    }

    @Override
    public void onAdObjectReady(Object o) {
        super.onAdObjectReady(o);
        // Base handling runs first, then the player-data-ready event is published with the main
        // looper.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

    @Override
    public Object extractPlayerData(Object adObject) {
        return null;
    }

    public final void loadManager() {
        rewardedManager = (RewardedConfig5) (AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.REWARDED));
    }

    @Override
    public JSONObject extractJson(Object adObject) {
        // The adObject argument is not read; the JSON comes from the holder. The cast assumes the
        // holder's object is a JSONObject, as AdResponseData's metaInfo is.
        AdReferenceHolder adRenderer = adSource.getReferenceHolder();
        if (adRenderer == null) {
            return null;
        }
        Object adRendererAdObject = adRenderer.getAdObject();
        return adRendererAdObject != null ? (JSONObject) adRendererAdObject : null;
    }
}
