/*
 * Parses the native section of an ad network JSON config into RefJsonConfigAdNetworksDetails with
 * Gson. When the input or its native object is missing, the constructor keeps an empty JSONObject.
 * parseData then creates an empty details object whenever no data object exists, so missing
 * sections give empty details instead of an exception.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NativeConfigHolder {
    public final Gson gson = new GsonBuilder()
            .create();
    public JSONObject nativeConfig = new JSONObject();
    public RefJsonConfigAdNetworksDetails details;


    public NativeConfigHolder(JSONObject jData) {
        if (jData != null && jData.optJSONObject("native") != null) {
            this.nativeConfig = jData.optJSONObject("native");
        }
        parseData();
    }

    public RefJsonConfigAdNetworksDetails getDetails() {
        return details;
    }

    public final void parseData() {
        var jData = nativeConfig.optJSONObject("data");
        if (jData == null) {
            this.details = new RefJsonConfigAdNetworksDetails();
            return;
        }
        this.details = gson.fromJson(jData.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
