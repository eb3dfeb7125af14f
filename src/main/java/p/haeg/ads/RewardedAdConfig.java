package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedAdConfig extends AdConfigHolder {

    public RefStringConfigAdNetworksDetails refStringConfig;

    public RewardedAdConfig(JSONObject jsonData) {
        super(jsonData, "rewarded");
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        parseRefStringConfig();
    }

    public RefStringConfigAdNetworksDetails getRefStringConfig() {
        return refStringConfig;
    }

    public final void parseRefStringConfig() {
        // An absent "rm" object yields a default config, so getRefStringConfig is non-null after
        // loadConfigs.
        JSONObject refObject = jsonData.optJSONObject("rm");
        if (refObject == null) {
            refStringConfig = new RefStringConfigAdNetworksDetails();
            return;
        }

        refStringConfig = gson.fromJson(refObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

}
