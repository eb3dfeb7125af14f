/*
 * Parses the rewarded section of a remote config. After the base class initialises, the data
 * object in configJson is turned into RefJsonConfigAdNetworksDetails with the inherited gson
 * instance.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedConfig extends BaseRemoteConfig {
    public RefJsonConfigAdNetworksDetails networkDetails;

    public RewardedConfig(JSONObject remoteConfig) {
        super(remoteConfig, "rewarded");
    }

    @Override
    public void onInit() {
        super.onInit();
        parseNetworkDetails();
    }

    public final void parseNetworkDetails() {
        final JSONObject data = configJson.optJSONObject("data");
        // A missing data object yields an empty details object rather than null, so after onInit
        // networkDetails is never null.
        if (data == null) {
            networkDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            networkDetails = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
