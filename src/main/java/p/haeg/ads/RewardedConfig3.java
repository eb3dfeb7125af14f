package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Rewarded-ad config parsed from the "rewarded" sub-object, with every section defaulting to an
 * empty object.
 */
public class RewardedConfig3 {

    /**
     * The empty default lets parsing work when the input is null or has no "rewarded" key.
     */
    public JSONObject rewardedJson = new JSONObject();
    public final Gson gson = new GsonBuilder().create();
    //Configs
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails bannerConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latencyConfig;
    public RefGenericConfigAdNetworksDetails resConfig;

    public RewardedConfig3(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("rewarded")) {
            // optJSONObject gives null when "rewarded" is not an object, and every parser below
            // would then throw.
            rewardedJson = jsonObject.optJSONObject("rewarded");

        }
        parseAll();
    }

    /**
     * Every field is always non-null after this runs, because a missing section yields an empty
     * config.
     */
    public final void parseAll() {
        parseWebViewConfig();
        parseBannerConfig();
        parseRawConfig();
        parseCidConfig();
        parseLatencyConfig();
        parseResConfig();
    }

    public void parseBannerConfig() {
        JSONObject jsonObject = rewardedJson.optJSONObject("ba");
        if (jsonObject == null) {
            bannerConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            bannerConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);

        }
    }

    public final void parseRawConfig() {
        JSONObject jsonObject = rewardedJson.optJSONObject("raw");
        if (jsonObject == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            rawConfig = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);

        }
    }

    public final void parseWebViewConfig() {
        JSONObject jsonObject = rewardedJson.optJSONObject("wv");
        if (jsonObject == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);

        }
    }

    public final void parseLatencyConfig() {
        JSONObject jsonObject = rewardedJson.optJSONObject("lat");
        if (jsonObject == null) {
            latencyConfig = new RefStringConfigAdNetworksDetails();
        } else {
            latencyConfig = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);

        }
    }

    public final void parseCidConfig() {
        JSONObject jsonObject = rewardedJson.optJSONObject("cid");
        if (jsonObject == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            cidConfig = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);

        }
    }

    public final void parseResConfig() {
        JSONObject jsonObject = rewardedJson.optJSONObject("res");
        if (jsonObject == null) {
            resConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            resConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);

        }
    }
}
