/*
 * Adapter for AppLovin interstitial VAST ads. Static helpers build the features config (SDK,
 * format, known activity class names and an ExoPlayer audio-track muter) before the base
 * constructor runs. The constructor then loads the reflection config and binds and verifies the
 * ad. When the ad is shown, it finds the full-screen Activity, either the current one or by an
 * async search from the WebView. It binds that Activity, publishes the player view and registers a
 * WebView extractor. onReset also removes this zone's entry from the mediation adapter's map.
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

import kotlinx.coroutines.Dispatchers;

public class ApplovinInterstitialVastAdNetwork extends AdNetworkVastHandler {

    public AppLovinInterstitialConfig adapterFormat;


    public ApplovinInterstitialVastAdNetwork(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdConfig(adNetworkParams));
        // adapterFormat must be set before onReset or onAdObjectReady run, since both read its
        // reflection config.
        loadAdapterFormat();
        // The mediator extra data serves as the ad content, with no payload enricher.
        loadAdContent(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }


    public static FeaturesController createAdConfig(AdNetworkParams adNetworkParams) {
        return new FeaturesController(new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, getKnownActivityClasses(), false, createVastConfig(adNetworkParams)));
    }

    public static VideoMuter createVastConfig(AdNetworkParams adNetworkParams) {
        return new ExoPlayerMuter(new PlayerParams(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdDataType.VAST, adNetworkParams.getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD));
    }

    public static List<String> getKnownActivityClasses() {
        List<String> knownActivityClasses = new ArrayList<>();
        // Names are kept as strings so their presence can be checked without loading the classes.
        knownActivityClasses.add("com.applovin.adview.AppLovinFullscreenActivity");
        knownActivityClasses.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return knownActivityClasses;
    }

    @Override
    public void onAdDestroyed() {
        adHandler.clearAdState();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Zone cleanup applies only when the mediator SDK is ADMOB or GAM; each guard below
        // returns silently when its condition fails.
        if (!(getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.ADMOB || getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.GAM))
            return;

        if (!CommonUtils.isClassAvailable("com.applovin.mediation.ApplovinAdapter"))
            return;

        if (getAdNetworkParams().getMediatorExtraData().getBundle() == null)
            return;

        String zoneId = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");
        if (TextUtils.isEmpty(zoneId))
            return;

        // Searches the mediator's ad object for the adapter instance, up to the depth given by the
        // config.
        ApplovinAdapter applovinAdapter = ReflectionUtils.findObject(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER, ApplovinAdapter.class, getAdNetworkParams().getMediatorExtraData().getAd(), adapterFormat.getRefStringConfig().getMd());

        if (applovinAdapter == null)
            return;

        // Reads the adapter's map field named by the config key and removes the zone id; failures
        // such as a map that does not allow removal are only logged.
        Map scopesMap = ActivityTracker.getFieldValue(applovinAdapter, adapterFormat.getRefStringConfig().getKey(), Map.class);
        if (scopesMap != null) {
            try {
                scopesMap.remove(zoneId);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public final void loadAdapterFormat() {
        // The cast assumes the manager holds an AppLovinInterstitialConfig for AppLovin interstitials.
        adapterFormat = (AppLovinInterstitialConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdContent(Object ad, AdInfo2 adContent) {
        // The metadata extractor is cast to AdPayload, so an extractor of another type throws
        // ClassCastException here.
        this.adHandler = new AppLovinInterstitialWrapper(
                ad,
                adContent,
                AdType.INTERSTITIAL_VAST,
                (AdPayload) getAdNetworkParams().getMetaDataExtractor()
        );
    }

    @Override
    public void onAdObjectReady(Object webView) {
        // Published before any lookup, so subscribers get it even when no Activity is found.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, webView);
        if (!isAnyClassPresent(getKnownActivityClasses())) {
            Logger.logError("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
            return;
        }
        Activity adActivity = ActivityTracker.getCurrentActivity();
        if (adActivity == null) {
            Logger.logDebug("Can not get Activity with ReflectionUtils.getActivity() so will try to get it from View!!!", true);
            // The search starts from the WebView and calls onActivityDisplayed with its result,
            // which may be null.
            ReflectionUtils.findObjectAsync(AdObjectType.APPLOVIN_INTERSTITIAL_VAST_ACTIVITY, Activity.class, webView, adapterFormat.getAcConfig().getVastMD(), this::onActivityDisplayed);
        } else {
            onActivityDisplayed(adActivity);
        }
    }


    public final void onActivityDisplayed(Activity activity) {
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // The activity event has already gone out, even when it carries null; no Activity means no
        // player lookup and no extractor.
        if (activity == null) {
            Logger.logError("Can not get AppLovinFullscreenActivity in public class ApplovinInterstitialVastAdNetwork extends AdNetworkVastHandler {\n" +
                    " so force close and mute will not work!!!!!!", true);
            return;
        }
        if (activity instanceof AppLovinFullscreenActivity) {
            adHandler.bindActivity(activity);
        }

        // The player view is found by the package keys in the VAST player config; publishing it
        // starts the audio-track extraction.
        View contentView = ViewFinder.findViewByPackage(activity, adapterFormat.getAdPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (contentView != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, contentView);
        } else {
            Logger.logError("Can not extract exoplayer for Applovin Interstitial Vast Ad Network, so can not start AudioTrack extractor", true);
        }
        // Tracks the ad's WebView under the Activity, at the depth from the config, tying it to
        // verificationSession and this class's onAdDisplayed.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW, activity, adapterFormat.getWvConfig().getVastMD().intValue(), verificationSession, ApplovinInterstitialVastAdNetwork.class, "onAdDisplayed"));
    }

}
