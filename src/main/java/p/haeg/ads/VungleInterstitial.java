/*
 * Tracks one Vungle interstitial on top of AdNetworkBase, whose FeaturesController is keyed to the
 * VungleActivity class. The constructor loads vungleConfig and then processes the loaded ad, and
 * bindAdData creates the VungleAdInstance held in adSource. When extractPlayerData finds the
 * player activity, either passed in or taken as the current activity, it binds the activity to
 * adSource. It then starts tracking the activity's WebView through notifyDisplayed. extractJson
 * returns the reference holder's ad object when that object is a JSONObject.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

public class VungleInterstitial extends AdNetworkBase {

    public InterstitialAdConfig vungleConfig;

    public VungleInterstitial(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.VUNGLE, AdFormat.INTERSTITIAL, "com.vungle.warren.ui.VungleActivity", false, null)));

        // bindAdData and notifyDisplayed read vungleConfig, so it is loaded before the ad is
        // processed.
        loadConfig();
        processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void reloadConfig() {
        loadConfig();
    }

    @Override
    public Object extractPlayerData(Object loadedAd) {
        // The class check comes first, so VungleActivity is referenced only when it is on the
        // classpath.
        if (!CommonUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) return null;
        VungleActivity vungleActivity = null;
        if (loadedAd instanceof VungleActivity) {
            vungleActivity = (VungleActivity) loadedAd;
            adSource.bindActivity(vungleActivity);
            notifyDisplayed(vungleActivity, "onAdDisplayedExcludeData");
        } else {
            try {
                // The current activity is the first unpaused one. If it is some other Activity
                // type, the cast throws and null is returned.
                vungleActivity = (VungleActivity) ActivityTracker.getCurrentActivity();
                if (vungleActivity == null) return null;
                adSource.bindActivity(vungleActivity);
                notifyDisplayed(vungleActivity, "onAdDisplayedExcludeData");
            } catch (ClassCastException e) {
                return null;
            }
        }
        return vungleActivity;
    }

    @Override
    public JSONObject extractJson(Object dataHolder) {
        if (adSource.getReferenceHolder() != null) {
            Object data = adSource.getReferenceHolder().getAdObject();
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
        }
        return null;
    }

    @Override
    public Object extractAdData(Object loadedAd, String eventFrom) {
        return null;
    }

    public final void notifyDisplayed(Activity container, String eventName) {

        // The WebView is located with the md path from the config's WebView section, and results
        // go to blockDetector under the given event name.
        ExtractorParams extractorParams = new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.VUNGLE_INTERSTITIAL_WEBVIEW, container, vungleConfig.getWebViewConfig().getMd(), blockDetector, VungleInterstitial.class, eventName);

        getResourceTracker().track(extractorParams);
    }

    @Override
    public void bindAdData(Object loadedAd, AdInfo2 adapter) {
        // Assumes the params hold a VungleAdDataHolder, if any. Any other type throws
        // ClassCastException.
        VungleAdDataHolder vungleAdDataHolder = (VungleAdDataHolder) getAdNetworkParams().getMetaDataExtractor();
        if (vungleAdDataHolder == null) {
            // Without one, the holder is built from the config for the ad's placement, as for
            // rewarded ads.
            String placementKey = AdNetworkUtils.INSTANCE.findPlacementKey(adapter.getBundle(), "placementID");
            // Reads the placement from the adapter's extras using the key found for "placementID",
            // and returns the default when it is missing.
            vungleAdDataHolder = new VungleAdDataHolder(vungleConfig, adapter.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.UNCACHEABLE, adapter.getExtraOrDefault(placementKey));
        }
        adSource = new VungleAdInstance(loadedAd, adapter, vungleAdDataHolder);
    }

    public final void loadConfig() {
        // The manager's entry for Vungle interstitials must be an InterstitialAdConfig, otherwise
        // this cast throws.
        vungleConfig = (InterstitialAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }
}
