package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * One format's section of the Mintegral config. "data" tells where the ad's JSON is found; a
 * missing entry becomes an empty default, never null.
 */
public class ConfigBase extends PlayerConfigSet {
    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();
    public RefJsonConfigAdNetworksDetails dataConfig;

    public ConfigBase(String section, JSONObject config) {
        // The argument order is reversed here: this constructor takes section first, while
        // PlayerConfigSet takes config first.
        super(config, section);
        if (config != null && config.optJSONObject(section) != null) {
            json = config.optJSONObject(section);
        }
        // Runs from the constructor: an override must not rely on its own field initializers.
        refresh();
    }

    /**
     * Parses the section again.
     */
    public void refresh() {
        // Re-reads the same json object, so only changes made to that object are seen.
        parseAll();
    }

    public void parseAll() {
        JSONObject data = json.optJSONObject("data");
        dataConfig = data == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }
}
