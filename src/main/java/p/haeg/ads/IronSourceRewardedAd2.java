/*
 * Handles rewarded ads served through ControllerActivity. The constructor loads the network
 * config, processes the loaded ad and binds an IronSourceRewardedAd as adSource. When the player
 * activity is found, its creative id is requested and a webview tracker is registered with the
 * config's JSON md and the block detector. A not-verified report is sent at load, with the reason
 * that validation happens on display.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.sdk.controller.ControllerActivity;

import org.json.JSONObject;

public class IronSourceRewardedAd2 extends AdNetworkBase {

    public NetworkConfigs networkConfig;

    public IronSourceRewardedAd2(AdNetworkParams adNetworkParams) {
        // The activity class name is passed as a string, so building the config does not require
        // the class to be present.
        super(adNetworkParams, new FeaturesController(new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.IRONSOURCE, AdFormat.REWARDED, "com.ironsource.sdk.controller.ControllerActivity", false, null)));
        // Loaded before processAd because both bindAdData and notifyAdDisplayed read
        // networkConfig.
        initNetworkConfig();
        processAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }


    @Override
    public Object extractPlayerData(Object adData) {
        // The class check comes before any instanceof or cast on ControllerActivity, which would
        // fail at runtime if the class were absent.
        if (!CommonUtils.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity")) {
            return null;
        }
        // If the activity is passed in, it is used directly. Otherwise the current foreground
        // activity is tried.
        if (adData instanceof ControllerActivity) {
            Activity controllerActivity = (Activity) adData;
            adSource.getCreativeId(controllerActivity);
            notifyAdDisplayed(controllerActivity, "onAdDisplayedExcludeData");
            return adData;
        } else {
            try {
                ControllerActivity controllerActivity = (ControllerActivity) ActivityTracker.getCurrentActivity();
                adSource.getCreativeId(controllerActivity);
                notifyAdDisplayed(controllerActivity, "onAdDisplayedExcludeData");
                return controllerActivity;
            } catch (ClassCastException ignored) {
                Logger.ignoreException(ignored);
            }
        }
        return null;
    }


    @Override
    public Object extractAdData(Object adData, String method) {
        return adData;
    }

    @Override
    public JSONObject extractJson(Object adData) {
        // The holder's object is expected to be the verification JSONObject.
        Object adController = adSource.getReferenceHolder().getAdObject();
        return adController != null ? ((JSONObject) adController) : null;
    }


    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }


    public final void initNetworkConfig() {
        networkConfig = (NetworkConfigs) AdNetworkManager.getInstance().getAdObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);

    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Load only produces a not-verified report marked AD_VALIDATED_ON_DISPLAY, because
        // checking happens once the activity is shown.
        getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), AdFormat.REWARDED, AdSdk.IRONSOURCE,
                getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        adSource = new IronSourceRewardedAd(ad, adInfo, networkConfig);
    }

    public final void notifyAdDisplayed(Activity activity, String method) {
        // The tracker gets the activity, the webview object type, the md from the network's
        // webview config, the block detector and the name of the calling path.
        getResourceTracker().track(
                new ExtractorParams(getAdNetworkParams().getScope(),
                        AdObjectType.IRONSOURCE_REWARDED_WEBVIEW, activity, networkConfig.getWvConfig().getJsonMD(),
                        blockDetector, IronSourceRewardedAd2.class, method));
    }

}
