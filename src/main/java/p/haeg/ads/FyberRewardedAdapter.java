/*
 * Handles a Fyber rewarded VAST ad. The constructor sets up features for FYBER and REWARDED,
 * passing the fullscreen activity's class name and an ExoPlayer muter for the VAST audio track,
 * then loads the rewarded config and the ad's content. After load, a WebView is searched for
 * asynchronously and handed to the verification session. When the ad object is ready, events go
 * out, and if the current activity is Fyber's fullscreen activity it is bound and its player views
 * are published.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedAdapter extends AdNetworkVastHandler {

    public RewardedConfig fyberAdConfig;

    public FyberRewardedAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeaturesController(new AdConfigParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.FYBER,
                AdFormat.REWARDED,
                "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity",
                false,
                new ExoPlayerMuter(new PlayerParams(
                        AdSdk.FYBER,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
                        adNetworkParams.getScope(),
                        AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD
                ))
        )));


        // Has to run before loadAdContent and onAdLoaded, which read fyberAdConfig.
        initAdConfig();
        loadAdContent(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), new ExtraParams());
    }

    @Override
    public void bindAdContent(Object ad, AdInfo2 adInfo) {
        // The cast needs the params' metadata extractor to be an InneractiveAdWrapper; any other
        // type throws ClassCastException.
        this.adHandler = new FyberRewardedAdWrapper(ad, adInfo, (InneractiveAdWrapper) getAdNetworkParams().getMetaDataExtractor());
    }

    public final void initAdConfig() {
        fyberAdConfig = (RewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The search is asynchronous, so the verification session receives its WebView after
        // onAdLoaded returns; a null result leaves it unset.
        ReflectionUtils.findObjectAsync(AdObjectType.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, ad, fyberAdConfig.getWebViewConfig().getVastMD(), webView -> {
            if (webView != null) {
                verificationSession.setWebView(webView);
            }
        });
    }

    @Override
    public void onAdObjectReady(Object adObject) {
        // Sent before the activity checks, so the displayed event goes out even when no activity
        // is found.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, adObject);

        // The class is looked up by name first, so the instanceof check below runs only when the
        // Fyber SDK is present.
        if (CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity activity = ActivityTracker.getCurrentActivity();
            if (activity instanceof InneractiveFullscreenAdActivity) {
                adHandler.bindActivity(activity);
                String[] playerViewIds = fyberAdConfig.getAdPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
                // Player views are found by the configured VAST package keys and published before
                // the activity event.
                getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findViewByPackage(activity, playerViewIds));
                getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            } else {
                Logger.log("Can not extract Activity from FyberRewardedVastAdNetwork!", true);
            }
        } else {
            Logger.log("Class [com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity] Does not exists!", true);
        }
    }
}
