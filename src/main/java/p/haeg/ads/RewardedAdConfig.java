/*
 * Turns the rewarded section of a network's JSON config into reference detail objects using Gson.
 * loadConfigs runs the base loading, then the "rm" section, then the "ba", "cid", "lat" and "res"
 * sections. These fields stay null until loadConfigs runs.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedAdConfig extends AdConfigHolder {

    public RefStringConfigAdNetworksDetails refStringConfig;
    public RefGenericConfigAdNetworksDetails bannerConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latencyConfig;
    public RefGenericConfigAdNetworksDetails resConfig;

    public RewardedAdConfig(JSONObject jsonData) {
        // "rewarded" is the section name handed to the base holder.
        super(jsonData, "rewarded");
    }

    @Override
    public void loadConfigs() {
        // Base loading comes first; the parsers below use the inherited jsonData and gson.
        super.loadConfigs();
        parseRefStringConfig();
        parseMoreConfigs();
    }

    public RefStringConfigAdNetworksDetails getRefStringConfig() {
        return refStringConfig;
    }

    public final void parseRefStringConfig() {
        // optJSONObject returns null both when "rm" is absent and when it holds a non-object
        // value, so both cases give the empty default.
        JSONObject refObject = jsonData.optJSONObject("rm");
        if (refObject == null) {
            refStringConfig = new RefStringConfigAdNetworksDetails();
            return;
        }

        // The object is converted back to text and parsed by Gson.
        refStringConfig = gson.fromJson(refObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * The "ba", "cid", "lat" and "res" sections; like the others, a missing one yields an empty
     * default rather than null.
     */
    public final void parseMoreConfigs() {
        JSONObject ba = jsonData.optJSONObject("ba");
        bannerConfig = ba == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(ba.toString(), RefGenericConfigAdNetworksDetails.class);
        JSONObject cid = jsonData.optJSONObject("cid");
        cidConfig = cid == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(cid.toString(), RefStringConfigAdNetworksDetails.class);
        JSONObject lat = jsonData.optJSONObject("lat");
        latencyConfig = lat == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(lat.toString(), RefStringConfigAdNetworksDetails.class);
        JSONObject res = jsonData.optJSONObject("res");
        resConfig = res == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(res.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
