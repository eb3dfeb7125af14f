/*
 * Holds the native-ad config section for GAM: a details object mapped from "data", an md value
 * from "nt_obj" and a type. Each value keeps its default when the config lacks it.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamNativeConfig extends AdConfigBase {

    public RefJsonConfigAdNetworksDetails adNetworkDetails;
    /**
     * Defaults are used when the config has no "native" section or lacks the keys: md 2, type 1.
     */
    public int md = 2;
    public int type = 1;

    public GamNativeConfig(JSONObject data) {
        super(AdObjectType.GAM_NATIVE_CID, null, null);
        // When there is no "native" object, configJson stays whatever the base class set.
        if (data != null && data.optJSONObject("native") != null) {
            configJson = data.optJSONObject("native");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        // The base parse runs first, then the three reads, which all use configJson.
        super.parseConfig();
        parseData();
        parseMd();
        parseType();
    }

    public final void parseMd() {
        String mdb = "nt_obj";
        JSONObject mdbObject = configJson.optJSONObject(mdb);
        // md changes only when "nt_obj" exists. Inside it, a missing "md" also gives 2.
        if (mdbObject != null) md = mdbObject.optInt("md", 2);
    }

    public RefJsonConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    public int getMd() {
        return md;
    }

    public int getType() {
        return type;
    }

    public final void parseData() {
        JSONObject dataObject = configJson.optJSONObject("data");
        if (dataObject == null) {
            // A missing "data" object gives empty details, so getAdNetworkDetails is non-null
            // after parsing.
            adNetworkDetails = new RefJsonConfigAdNetworksDetails();
            return;
        }
        adNetworkDetails = gson.fromJson(dataObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseType() {
        if (configJson != null) type = configJson.optInt("type", 1);
    }
}
