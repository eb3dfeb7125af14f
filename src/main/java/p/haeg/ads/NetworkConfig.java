/*
 * Parses the interstitial section of a network settings JSON into six reference-config objects
 * using Gson. The constructor keeps the interstitial object, or an empty one when the settings are
 * null or have no such object, and then loadAll fills every field. Each loader deserialises its
 * own key (wv, ba, raw, cid, lat or res) or falls back to a default-constructed config, so no
 * config field is null after construction.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NetworkConfig {
    public final Gson gson = new GsonBuilder().create();

    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails latConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails resConfig;
    public RefGenericConfigAdNetworksDetails baConfig;

    public JSONObject interstitialJson = new JSONObject();

    public NetworkConfig(JSONObject networkSettingJson) {
        // A missing or non-object interstitial value keeps the empty default, so the loaders never
        // read from null.
        if (networkSettingJson != null && networkSettingJson.optJSONObject("interstitial") != null) {
            interstitialJson = networkSettingJson.optJSONObject("interstitial");
        }
        loadAll();
    }

    /**
     * The order of these calls does not matter, because each loader only reads interstitialJson
     * and writes a separate field.
     */
    public final void loadAll() {
        loadWvConfig();
        loadBaConfig();
        loadRawConfig();
        loadCidConfig();
        loadLatConfig();
        loadResConfig();
    }


    public void loadBaConfig() {
        // For example, {"interstitial":{"ba":{...}}} gives a parsed baConfig, while a missing or
        // non-object ba gives a default-constructed one.
        JSONObject baJson = interstitialJson.optJSONObject("ba");
        if (baJson == null) {
            this.baConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // Converts the object to text first, because Gson reads JSON text and not org.json
            // objects.
            this.baConfig = gson.fromJson(baJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadCidConfig() {
        // Works the same way as loadBaConfig, but for the cid key and into a string config.
        JSONObject cidJson = interstitialJson.optJSONObject("cid");
        if (cidJson == null) {
            this.cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadLatConfig() {
        JSONObject latJson = interstitialJson.optJSONObject("lat");
        if (latJson == null) {
            this.latConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.latConfig = gson.fromJson(latJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadResConfig() {
        JSONObject resJson = interstitialJson.optJSONObject("res");
        if (resJson == null) {
            this.resConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.resConfig = gson.fromJson(resJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadWvConfig() {
        JSONObject wvJson = interstitialJson.optJSONObject("wv");
        if (wvJson == null) {
            this.wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadRawConfig() {
        JSONObject rawJson = interstitialJson.optJSONObject("raw");
        if (rawJson == null) {
            this.rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

}
