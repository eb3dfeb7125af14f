/*
 * Parses one ad network's section of a JSON configuration into typed settings with Gson. The
 * constructor picks the object stored under key, falling back to an empty JSONObject. loadConfigs
 * then fills the raw, core and prebid settings from the "raw", "core" and "prebid" sub-objects. A
 * missing raw or core section gives an empty default object, while a missing prebid section leaves
 * prebidConfig null, so getConfig can return null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

abstract public class AdNetworkConfigBase extends PlayerConfigSet implements PrebidConfig {
    public JSONObject jsonData = new JSONObject();
    public final Gson gson = new GsonBuilder().create();
    public RefJsonConfigAdNetworksDetails coreConfig;
    public RefJsonConfigAdNetworksDetails rawConfig;
    public AdNetworkConfig2 prebidConfig;

    public AdNetworkConfigBase(JSONObject configData, String key) {
        super(configData, key);

        // configData may be null or may lack the key; jsonData then keeps its empty default, and
        // the parsers below find no sections.
        if (configData != null && configData.optJSONObject(key) != null) {
            jsonData = configData.optJSONObject(key);
        }

        // Runs after jsonData is set, since each parser reads its section from it.
        loadConfigs();
    }

    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void parseCoreConfig() {
        JSONObject core = jsonData.optJSONObject("core");
        if (core == null) {
            coreConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }

        coreConfig = gson.fromJson(core.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    @Override
    public AdNetworkConfig2 getConfig() {
        return prebidConfig;
    }

    public void loadConfigs() {
        parseRawConfig();
        parseCoreConfig();
        parsePrebidConfig();
    }

    public final void parsePrebidConfig() {
        JSONObject configJson = jsonData.optJSONObject("prebid");
        if (configJson != null) {
            prebidConfig = gson.fromJson(configJson.toString(), AdNetworkConfig2.class);
        }
    }

    public final void parseRawConfig() {
        JSONObject rawJsonConfig = jsonData.optJSONObject("raw");
        if (rawJsonConfig == null) {
            rawConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }

        rawConfig = gson.fromJson(rawJsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
