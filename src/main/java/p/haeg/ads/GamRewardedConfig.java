/*
 * Parses the GAM rewarded config. After the base parsing, it reads five sections of configJson,
 * "tag", "obj", "adpc", "epdpc" and "prebid_epdpc", each through Gson into its model. A missing
 * section gets an empty model, so each field is non-null once parseConfig has run.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamRewardedConfig extends AdConfigBase {

    public RefDynamicPollerConfigAdNetworksDetails adpcConfig;
    public RefDynamicPollerConfigAdNetworksDetails epdpcConfig;
    public RefDynamicPollerConfigAdNetworksDetails prebidEpdpcConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;

    public GamRewardedConfig(JSONObject json) {
        // Narrows json to the "rewarded" object when present, otherwise the whole json is parsed;
        // parseConfig then reads from the narrowed object.
        super(AdObjectType.GAM_REWARDED_CID, json, "rewarded");

        if (json != null && json.optJSONObject("rewarded") != null) {
            this.configJson = json.optJSONObject("rewarded");
        }

        // Example: {"rewarded":{"adpc":{}}} gives adpcConfig from the inner "adpc" object and
        // empty models for the other four.
        parseConfig();
    }

    @Override
    public void parseConfig() {
        // Base parsing runs first; the five reads after it do not depend on each other, since each
        // reads a different key.
        super.parseConfig();
        parseTag();
        parseGenericConfig();
        parseAdpc();
        parseEpdpc();
        parsePrebidEpdpc();
    }

    public final void parseTag() {
        // Assumes json is non-null here; the constructor does not guard a null json before
        // parseConfig.
        JSONObject jsonObject = configJson.optJSONObject("tag");
        if (jsonObject == null) {
            // tagConfig is inherited from AdConfigBase, so this overwrites whatever the base
            // parsing left there.
            tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            tagConfig = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseGenericConfig() {
        JSONObject jsonObject = configJson.optJSONObject("obj");
        if (jsonObject == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            genericConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseAdpc() {
        JSONObject jsonObject = configJson.optJSONObject("adpc");
        if (jsonObject == null) {
            adpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            adpcConfig = gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseEpdpc() {
        JSONObject jsonObject = configJson.optJSONObject("epdpc");
        if (jsonObject == null) {
            epdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            epdpcConfig = gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    /**
     * prebidEpdpcConfig has no getter here and is read through the public field.
     */
    public final void parsePrebidEpdpc() {
        JSONObject jsonObject = configJson.optJSONObject("prebid_epdpc");
        if (jsonObject == null) {
            prebidEpdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            prebidEpdpcConfig = gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public RefDynamicPollerConfigAdNetworksDetails getAdpcConfig() {
        return adpcConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getEpdpcConfig() {
        return epdpcConfig;
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }
}
