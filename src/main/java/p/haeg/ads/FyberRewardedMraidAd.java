/*
 * Handles a Fyber rewarded MRAID ad. The constructor sets up a features controller with an
 * ExoPlayer muter for the MRAID audio track, loads the Fyber rewarded config from AdNetworkManager
 * and then initialises the ad. When the ad loads, the WebView is searched for asynchronously
 * inside the spot held by the InneractiveAdWrapper metadata extractor and handed to the block
 * checker. When the ad object becomes ready, an activity is bound to the verifier, and display and
 * player-data events are published on the event bus.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedMraidAd extends AdNetworkBase2 {

    public RewardedConfig mraidAdapter;
    /**
     * Activity class names checked when the ad is displayed; onAdObjectReady does nothing unless
     * one of them is present.
     */
    public static final List<String> browserActivityClasses = new ArrayList<>();

    static {
        browserActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        browserActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        browserActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        browserActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveBaseActivity");
    }

    public FyberRewardedMraidAd(AdNetworkParams adopter) {
        super(adopter, new FeaturesController(
                new AdConfigParams(adopter.getEventBus(), adopter.getScope(), AdSdk.FYBER, AdFormat.REWARDED, browserActivityClasses, false,
                        new ExoPlayerMuter(
                                new PlayerParams(AdSdk.FYBER, AdFormat.REWARDED, AdDataType.MRAID, adopter.getScope(), AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK,
                                        Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(), PlayerConfigOwner.AD)
                        )
                )), false);
        // The adapter has to be loaded before initAd, because onAdLoaded reads its network
        // config.
        loadMraidAdapter();
        initAd(adopter.getLoadedAd(), adopter.getMediatorExtraData(), AdType.REWARDED_AD_MRAID, null);
    }

    @Override
    public void bindAdData(Object adObject, AdInfo2 networkData) {
        // The verifier reads its metadata from the extractor set on the params, which must be an
        // InneractiveAdWrapper or the cast fails.
        verifier = new FyberRewardedAdWrapper(adObject, networkData, (InneractiveAdWrapper) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void showAd() {
        // The handler needs nothing more when the host shows the ad.
    }

    public final void loadMraidAdapter() {
        AdNetworkManager manager = AdNetworkManager.getInstance();
        mraidAdapter = (RewardedConfig) manager.getAdObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        InneractiveAdWrapper wrapper = (InneractiveAdWrapper) getAdNetworkParams().getMetaDataExtractor();
        Object spot = wrapper.getSpot();
        // Without a spot there is nothing to search, so no WebView is set for this load.
        if (spot == null) {
            return;
        }
        // Looks up the ad's WebView inside the Fyber spot and hands it over once found
        ReflectionUtils.findObjectAsync(AdObjectType.FYBER_REWARDED_WEBVIEW, WebView.class, spot,
                mraidAdapter.getWebViewConfig().getActualMd(verifier.getMediationSdk(), AdFormat.REWARDED), webView -> {
            // The callback runs even when the search finds nothing; a null WebView is logged and
            // is still passed on to the block checker.
            if (webView == null) {
                Logger.error("Can not extract Webview in FyberRewardedMraidAdNetwork!", true);
            }
            blockChecker.setWebView(webView);
        });
    }

    @Override
    public void onAdObjectReady(Object adObject) {
        super.onAdObjectReady(adObject);
        if (!isAnyClassPresent(browserActivityClasses)) {
            return;
        }
        Activity activity = null;
        // The ready object is used as the activity when it is one; otherwise the tracked current
        // activity is taken.
        if (adObject instanceof Activity) {
            activity = (Activity) adObject;
        } else {
            activity = ActivityTracker.getCurrentActivity();
        }
        if (activity == null) {
            Logger.error("Can not get Activity from FyberRewardedMraidAdNetwork!", true);
        }

        verifier.bindActivity(activity);
        // Both events carry the same activity and are published in this order, after the verifier
        // is bound.
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
    }
}
