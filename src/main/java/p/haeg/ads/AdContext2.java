package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * One format's section of the InMobi config. "data" tells where the ad's JSON is found; a missing
 * entry becomes an empty default, never null.
 */
public class AdContext2 {
    public final Gson gson = new GsonBuilder().create();
    public JSONObject configJson = new JSONObject();
    public RefJsonConfigAdNetworksDetails config;

    public AdContext2(JSONObject json, String section) {
        // A null json or missing section leaves the empty object, so parse gives an empty default.
        if (json != null && json.optJSONObject(section) != null) {
            configJson = json.optJSONObject(section);
        }
        // Runs from the constructor: an override must not rely on its own field initializers.
        parse();
    }

    public void parse() {
        JSONObject data = configJson.optJSONObject("data");
        // Replaced on every parse, never left null.
        config = data == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public RefJsonConfigAdNetworksDetails getConfig() {
        return config;
    }
}
