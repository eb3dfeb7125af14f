/*
 * Holds a JSON description of a rewarded Facebook ad, built from the ad object with the rewarded
 * config that the constructor fetches from AdNetworkManager. setReference builds the JSON. The
 * getters read the media type, request id and creative id from it, returning UNKNOWN or null until
 * it is set or after reset clears it.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRewardedCreative implements AdReferenceHolder {

    public final AdSdk sdk;
    public JSONObject responseJson;
    public RewardedConfig5 adController;

    public FacebookRewardedCreative(AdSdk sdk) {
        this.sdk = sdk;
        this.initController();
    }

    @Override
    public void setReference(WeakReference ref) {
        // An empty weak reference returns early and keeps whatever JSON was built before.
        if (ref.get() == null) {
            return;
        }
        this.responseJson = AdPayloadBuilder.buildJson(
                AdObjectType.FACEBOOK_REWARDED_JSON,
                ref.get(),
                this.adController.getDataDetails().getMe(),
                this.adController.getDataDetails().getKeys(),
                this.adController.getDataDetails().getActualMd(sdk, AdFormat.REWARDED));
    }

    @Override
    public Object getAdObject() {
        return this.responseJson;
    }

    public AdCreativeType getMediaType() {
        if (this.responseJson == null) {
            return AdCreativeType.UNKNOWN;
        }
        // Only a non-empty video_url gives VIDEO. A missing key falls back to the empty default,
        // so the result is UNKNOWN.
        String mediaUrl = this.responseJson.optString("video_url", "");
        if (!mediaUrl.isEmpty()) {
            return AdCreativeType.VIDEO;
        }
        return AdCreativeType.UNKNOWN;
    }

    public String getRequestId() {
        // A missing request_id gives an empty string here, unlike getCreativeId. The result is
        // null only when no JSON is held.
        return this.responseJson != null ? this.responseJson.optString("request_id") : null;
    }

    public final void initController() {
        // The cast throws ClassCastException if AdNetworkManager returns some other type for
        // Facebook rewarded.
        this.adController = (RewardedConfig5) AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

    public void refreshController() {
        this.initController();
    }

    public String getCreativeId() {
        // The null fallback makes a missing ct key return null rather than an empty string.
        return this.responseJson != null ? this.responseJson.optString("ct", null) : null;
    }

    public void reset() {
        this.responseJson = null;
    }
}
