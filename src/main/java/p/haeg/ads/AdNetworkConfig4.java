/*
 * Parses one named section of a JSON config into six detail objects with Gson, each taken from its
 * own key in that section. The constructor passes the config to PlayerConfigSet and keeps the
 * section named configName, or an empty object when the config or that section is absent. It then
 * loads every part, so each field holds an object from the start.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

abstract public class AdNetworkConfig4 extends PlayerConfigSet{
    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty, so the loaders can still run when the section is missing.
     */
    public JSONObject json = new JSONObject();

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails adObjConfig;
    public RefStringConfigAdNetworksDetails dataConfig;
    public RefStringConfigAdNetworksDetails landingPageConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails aConfig;

    public AdNetworkConfig4(JSONObject config, String configName) {

        super(config, configName);
        // optJSONObject gives null both for an absent key and for a value that is not an object;
        // in either case json stays the empty object.
        if (config != null && config.optJSONObject(configName) != null) {
            json = config.optJSONObject(configName);
        }
        loadAllConfigs();
    }

    /**
     * Each loader reads only json and sets its own field, so the order of the calls does not
     * change the result.
     */
    public final void loadAllConfigs() {
        loadWebViewConfig();
        loadAdObjConfig();
        loadDataConfig();
        loadLandingPageConfig();
        loadUrlsConfig();
        loadAConfig();
    }

    /**
     * Uses key "wv"; when it is absent or not an object the field gets a default-constructed
     * instance instead of null. The other loaders follow the same pattern with their own keys.
     */
    public final void loadWebViewConfig() {
        JSONObject object = json.optJSONObject("wv");
        if (object == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(object.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadAdObjConfig() {
        JSONObject object = json.optJSONObject("ad_obj");
        if (object == null) {
            adObjConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            adObjConfig = gson.fromJson(object.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadDataConfig() {
        JSONObject object = json.optJSONObject("data");
        if (object == null) {
            dataConfig = new RefStringConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(object.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadLandingPageConfig() {
        JSONObject object = json.optJSONObject("l_page");
        if (object == null) {
            landingPageConfig = new RefStringConfigAdNetworksDetails();
        } else {
            landingPageConfig = gson.fromJson(object.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadUrlsConfig() {
        JSONObject object = json.optJSONObject("urls");
        if (object == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            urlsConfig = gson.fromJson(object.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadAConfig() {
        JSONObject object = json.optJSONObject("a_cfg");
        if (object == null) {
            aConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            aConfig = gson.fromJson(object.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Read from the "a_cfg" section; when that section is missing, this comes from a
     * default-constructed details object.
     */
    public int getMaxDuration() {
        return aConfig.getMd();
    }

    public RefGenericConfigAdNetworksDetails getAdObjConfig() {
        return adObjConfig;
    }

    public RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }
}
