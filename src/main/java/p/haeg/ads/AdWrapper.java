/*
 * Reads one named sub-object of a JSON config and maps it with Gson into
 * RefConfigMediationDetails. If the name is absent, the mapping uses an empty object.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.mediations.RefConfigMediationDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdWrapper {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();

    public RefConfigMediationDetails mediationDetails;

    public AdWrapper(JSONObject root, String name) {
        if (root != null && root.has(name)) {
            // optJSONObject yields null when the value is not an object, and parseDetails then
            // falls back to a default details instance.
            json = root.optJSONObject(name);
        }
        parseDetails();
    }


    public Integer getMd() {
        // Valid only after parseDetails has run, which the constructor does.
        return mediationDetails.getMd();
    }

    public void parseDetails() {
        if (json == null) {
            mediationDetails = new RefConfigMediationDetails();
            return;
        }
        mediationDetails = gson.fromJson(json.toString(), RefConfigMediationDetails.class);
    }
}
