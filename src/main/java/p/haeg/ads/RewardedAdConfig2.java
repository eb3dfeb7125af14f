/*
 * Parses the rewarded section of the ad configuration and adds network details read from its iview
 * object.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedAdConfig2 extends AdContext2 {

    public RefGenericConfigAdNetworksDetails networkDetails;

    public RewardedAdConfig2(JSONObject json) {
        super(json, "rewarded");
    }

    @Override
    public void parse() {
        super.parse();
        this.parseNetworkDetails();
    }

    public RefGenericConfigAdNetworksDetails getNetworkDetails() {
        return this.networkDetails;
    }

    public final void parseNetworkDetails() {
        JSONObject iview = this.configJson.optJSONObject("iview");
        // A missing iview gives an empty details object rather than null, so getNetworkDetails
        // returns non-null once parse has run.
        if (iview == null) {
            this.networkDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.networkDetails = this.gson.fromJson(iview.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
