/*
 * Handles rewarded VAST ads of AdSdk.APPLOVIN on top of AdNetworkVastHandler. The static builders
 * give the superclass a FeaturesController whose VideoMuter uses the audio-track object type when
 * the installed SDK version is supported, and the media-player type otherwise. The constructor
 * then fetches the rewarded config from AdNetworkManager and loads the ad content. When the ad
 * object is ready, the fullscreen Activity is found through ActivityTracker or asynchronously by
 * reflection, and handleActivity then publishes events and starts tracking the ad's WebView.
 * onReset removes this ad's zone entry from the mediation renderer's adapter map when the mediator
 * is ADMOB or GAM.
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
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class VastRewardedNetwork extends AdNetworkVastHandler {

    public RewardedAdConfig rewardedAdapter;

    public VastRewardedNetwork(AdNetworkParams params) {
        // buildAdapter is static because it runs inside the super call, before the instance
        // exists.
        super(params, buildAdapter(params));
        // onReset, onAdObjectReady and handleActivity all read rewardedAdapter, so it must be
        // bound here.
        bindAdapter();
        loadAdContent(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public static FeaturesController buildAdapter(AdNetworkParams params) {
        return new FeaturesController(
                new AdConfigParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        AdFormat.REWARDED,
                        defaultPlayerClassNames(),
                        false,
                        buildRenderer(params)
                )
        );
    }

    public static VideoMuter buildRenderer(AdNetworkParams params) {
        // A supported version selects the AUDIO_TRACK object type, otherwise MEDIA_PLAYER; both
        // are wrapped in an ExoPlayerMuter.
        return AdNetworkUtils.INSTANCE.isVersionSupported(SdkVersions.INSTANCE.getAppLovinVersion())
                ? new ExoPlayerMuter(buildVastConfig(params, AdObjectType.APPLOVIN_REWARDED_VAST_AUDIO_TRACK))
                : new ExoPlayerMuter(buildVastConfig(params, AdObjectType.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER));
    }

    public final void bindAdapter() {
        // The cast throws ClassCastException if the manager holds another config type for this SDK
        // and format.
        this.rewardedAdapter = (RewardedAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void onAdDestroyed() {
        adHandler.clearAdState();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Each guard returns without action: a mediator other than ADMOB or GAM, the renderer
        // class missing from the classpath, no bundle, or no zone_id.
        if (!AdSdk.ADMOB.equals(getAdNetworkParams().getMediatorExtraData().getAdSdk()) &&
                !AdSdk.GAM.equals(getAdNetworkParams().getMediatorExtraData().getAdSdk())) {
            return;
        }
        if (!CommonUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")) {
            return;
        }
        if (getAdNetworkParams().getMediatorExtraData().getBundle() == null) {
            return;
        }
        String adUnitId = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        // Finds the renderer inside the mediator's ad object by following the configured path.
        AppLovinRewardedRenderer rewardedRenderer = ReflectionUtils.findObject(
                AdObjectType.APPLOVIN_REWARDED_INTERNAL_AD,
                AppLovinRewardedRenderer.class,
                getAdNetworkParams().getMediatorExtraData().getAd(),
                rewardedAdapter.getRefStringConfig().getMd());
        if (rewardedRenderer == null) {
            return;
        }
        // Reads the renderer's map field named by the config key and removes the entry for this
        // zone id. An exception from remove is logged and ignored.
        Map<String, ?> renderingAdapters = ActivityTracker.getFieldValue(
                rewardedRenderer,
                rewardedAdapter.getRefStringConfig().getKey(),
                Map.class);
        if (renderingAdapters != null) {
            try {
                renderingAdapters.remove(adUnitId);
            } catch (Exception e) {
                Logger.ignoreException(e);
            }
        }
    }

    /**
     * The object type also serves as its own string tag; the default and main dispatchers are
     * passed through unchanged.
     */
    public static PlayerParams buildVastConfig(AdNetworkParams adNetworkParams, AdObjectType type) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.VAST,
                adNetworkParams.getScope(),
                type,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                type.toString(),
                PlayerConfigOwner.AD
        );
    }

    @Override
    public void bindAdContent(Object adView, AdInfo2 adNetworkInfo) {
        // requireNonNull throws a NullPointerException before the cast to AdPayload when no
        // metadata extractor is set.
        AdReferenceHolder adReference = getAdNetworkParams().getMetaDataExtractor();
        Objects.requireNonNull(adReference);
        this.adHandler = new AppLovinRewardedWrapper(adView, adNetworkInfo, AdType.REWARDED_AD_VAST, (AdPayload) adReference);
    }

    @Override
    public void onAdObjectReady(Object networkView) {
        // ON_AD_DISPLAYED is published first, even when no known Activity class is present.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, networkView);
        // Checks for either fullscreen Activity name from defaultPlayerClassNames.
        if (isAnyClassPresent(defaultPlayerClassNames())) {
            Activity currentActivity = ActivityTracker.getCurrentActivity();
            if (currentActivity == null) {
                Logger.ignoreFlaggedWarning("Can not get Activity with ReflectionUtils.getActivity() so will try to get it from View!!!", true);
                ReflectionUtils.findObjectAsync(
                        AdObjectType.APPLOVIN_REWARDED_VAST_ACTIVITY,
                        Activity.class,
                        networkView,
                        rewardedAdapter.getAcConfig().getVastMD(),
                        this::handleActivity
                );
            } else {
                handleActivity(currentActivity);
            }
        } else {
            Logger.ignoreFlaggedSevere("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
        }
    }

    public final void handleActivity(Activity activity) {
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // ON_AD_ACTIVITY_DISPLAYED is published before the null check, so listeners also get a
        // null Activity.
        if (activity == null) {
            Logger.ignoreFlaggedSevere("Can not get AppLovinFullscreenActivity in ApplovinRewardedVastAdNetwork so force close and mute will not work!!!!!!", true);
            return;
        }
        // Only the fullscreen Activity is passed to getCreativeId, and its return value is not
        // used here.
        if (activity instanceof AppLovinFullscreenActivity) {
            adHandler.getCreativeId(activity);
        }
        // Searches the Activity's views by the package keys of the VAST player config; a view that
        // is found is published as player data.
        View applovinExoPlayer = ViewFinder.findViewByPackage(activity,
                rewardedAdapter.getAdPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (applovinExoPlayer != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, applovinExoPlayer);
        } else {
            Logger.ignoreFlaggedSevere("Can not extract exoplayer for Applovin Rewarded Vast Ad Network, so can not start AudioTrack extractor", true);
        }
        // WebView tracking starts whether or not the player view was found, and is tagged with
        // this class and "onAdDisplayed".
        getResourceTracker().track(new ExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_REWARDED_VAST_WEBVIEW,
                activity,
                rewardedAdapter.getWvConfig().getVastMD(),
                verificationSession,
                VastRewardedNetwork.class,
                "onAdDisplayed"
        ));
    }

    /**
     * Builds a new mutable list on each call, holding the two fullscreen Activity class names.
     */
    public static List<String> defaultPlayerClassNames() {
        ArrayList<String> patterns = new ArrayList<>();
        patterns.add("com.applovin.adview.AppLovinFullscreenActivity");
        patterns.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return patterns;
    }

}
