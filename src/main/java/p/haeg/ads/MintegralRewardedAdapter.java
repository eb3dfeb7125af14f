/*
 * Handles rewarded ads from the Mintegral SDK on top of AdNetworkBase. The constructor builds a
 * FeaturesController loader that carries a player config, fetches the shared rewarded config from
 * AdNetworkManager, and then processes the already-loaded ad. When the ad object becomes ready,
 * the adapter publishes display events. Only if the reward video activity class is available and
 * the current activity is one, it binds that activity and starts tracking a JSON webview
 * extraction driven by the rewarded config.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class MintegralRewardedAdapter extends AdNetworkBase {

    /**
     * Cast from AdNetworkManager's object for MINTEGRAL/REWARDED; bindAdData hands it to the
     * wrapper, and onAdObjectReady reads its webview config.
     */
    public MaxRewardedConfig rewardedAd;

    public MintegralRewardedAdapter(AdNetworkParams params) {
        // The rewarded config is loaded before processAd, which runs after the base class is
        // built with the loader.
        super(params, createLoader(params));
        loadRewardedAd();
        processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    /**
     * Static so it can be evaluated inside the super(...) argument, before the instance exists.
     */
    public static VideoMuter createPlayer(AdNetworkParams params) {
        return new MintegralPlayerConfig(
            new PlayerParams(
                    AdSdk.MINTEGRAL,
                    AdFormat.REWARDED,
                    AdDataType.JSON,
                    params.getScope(),
                    AdObjectType.MINTEGRAL_REWARDED_PLAYER,
                    Dispatchers.getDefault(),
                    Dispatchers.getMain(),
                    AdObjectType.MINTEGRAL_REWARDED_PLAYER.toString(),
                    PlayerConfigOwner.AD
            )
        );
    }

    @Override
    public Object extractPlayerData(Object o) {
        // Reads the ad from the mediator extra data rather than from the argument.
        return getAdNetworkParams().getMediatorExtraData().getAd();
    }

    @Override
    public JSONObject extractJson(Object o) {
        Object json = adSource.getReferenceHolder().getAdObject();
        // A non-null holder object is cast to JSONObject; any other type would throw
        // ClassCastException.
        return json != null ? (JSONObject) json : null;
    }

    @Override
    public void bindAdData(Object loadedAd, AdInfo2 adInfo) {
        // Replaces adSource, so extractJson and bindActivity then act on this wrapper.
        adSource = new MintegralRewardedWrapper(loadedAd, adInfo, rewardedAd);
    }

    @Override
    public void onAdObjectReady(Object view) {
        // ON_AD_DISPLAYED is published before the class check, so it goes out even when the
        // Mintegral activity class is absent.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, view);
        Activity activity;

        // Returning here ensures the instanceof check below never needs to load a class that is
        // not on the classpath.
        if (!CommonUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        activity = ActivityTracker.getCurrentActivity();

        // Both events carry whatever activity is current, which may be null or belong to another
        // SDK.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity instanceof MBRewardVideoActivity) {
            adSource.bindActivity(activity);
            // Tracking starts only for a real reward video activity, tagged with this class and
            // "onAdDisplayed".
            getResourceTracker().track(new ExtractorParams(
                    getAdNetworkParams().getScope(),
                    AdObjectType.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                    activity,
                    rewardedAd.getWvConfig().getJsonMD().intValue(),
                    blockDetector,
                    MintegralRewardedAdapter.class,
                    "onAdDisplayed"
            ));
        }
    }

    public final void loadRewardedAd() {
        rewardedAd = (MaxRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    public static FeaturesController createLoader(AdNetworkParams params) {
        return new FeaturesController(new AdConfigParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.MINTEGRAL,
                AdFormat.REWARDED,
                "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                false,
                createPlayer(params)
        ));
    }

    @Override
    public Object extractAdData(Object ad, String key) {
        // Returns the ad unchanged, whatever the key.
        return ad;
    }
}
