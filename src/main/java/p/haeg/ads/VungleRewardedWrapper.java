/*
 * Verifies a Vungle rewarded ad when it is displayed. The constructor loads the VungleConfig
 * registered for VUNGLE and REWARDED and passes the loaded ad to processAd; bindAdData creates a
 * VungleRewardedAdapter2 as adSource. At load the ad is reported as not verified with
 * AD_VALIDATED_ON_DISPLAY. extractPlayerData resolves a VungleActivity, reads its creative id and
 * registers the activity's WebView with the resource tracker.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

public class VungleRewardedWrapper extends AdNetworkBase {

    public VungleConfig vungleConfig;

    public VungleRewardedWrapper(AdNetworkParams adNetworkParams) {
        // The Vungle activity class name is given to AdConfigParams as a string.
        super(adNetworkParams, new FeaturesController(new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.VUNGLE, AdFormat.REWARDED, "com.vungle.warren.ui.VungleActivity", false, null)));
        loadConfig();
        processAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    public final void loadConfig() {
        this.vungleConfig = (VungleConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.REWARDED);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(Object obj) {
        super.onAdLoaded(obj);
        getAdNetworkParams().getEventsBridge().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAd(), AdFormat.REWARDED, AdSdk.VUNGLE, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }

    @Override
    public void bindAdData(Object obj, AdInfo2 adInfo2) {
        this.adSource = new VungleRewardedAdapter2(obj, adInfo2, this.vungleConfig);
    }

    @Override
    public void reloadConfig() {
        loadConfig();
    }

    @Override
    public JSONObject extractJson(Object obj) {
        // Only a JSONObject held by the reference holder is returned; any other object or a
        // missing holder gives null.
        if (this.adSource.getReferenceHolder() != null) {
            Object data = this.adSource.getReferenceHolder().getAdObject();
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
        }
        return null;
    }

    @Override
    public Object extractPlayerData(Object obj) {
        // The class check comes first, so no VungleActivity cast is attempted when that class is
        // absent at runtime.
        if (!CommonUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) return null;
        VungleActivity activity;
        // The argument itself is used when it is already a VungleActivity; otherwise the currently
        // tracked activity is tried.
        if ((obj instanceof VungleActivity)) {
            activity = (VungleActivity) obj;
            this.adSource.getCreativeId(activity);
            showVungleWebView(activity, "onAdDisplayedExcludeData");
            return obj;
        }
        // A current activity of another type fails the cast; the exception is caught and null is
        // returned.
        try {
            activity = (VungleActivity) ActivityTracker.getCurrentActivity();
            if (activity == null) {
                return null;
            }
            this.adSource.getCreativeId(activity);
            showVungleWebView(activity, "onAdDisplayedExcludeData");
            return activity;
        }
        catch (ClassCastException classCastException) {
        }
        return null;
    }

    @Override
    public Object extractAdData(Object obj, String str) {
        return null;
    }

    public final void showVungleWebView(Activity activity, String str) {
        // The tracker gets the scope, the Vungle webview object type, the activity, the webview
        // config's JSON value as an int, blockDetector, this class and the caller's label.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.VUNGLE_REWARDED_WEBVIEW, activity, this.vungleConfig.getWebViewConfig().getJsonMD().intValue(), blockDetector, VungleRewardedWrapper.class, str));
    }
}
