/*
 * Builds the rewarded configuration from a JSON's "rewarded" object on top of PlayerConfigSet,
 * which gets the same JSON and key. The "data" entry is parsed into JSON details and the "adview"
 * entry into generic details with Gson. Either becomes a default object when absent or not an
 * object, so the getters return what parseDetails stored.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig5 extends PlayerConfigSet {

    public final Gson gson = new GsonBuilder().create();

    /**
     * Stays empty when the input is null or lacks a "rewarded" object, so both details fall back
     * to defaults.
     */
    public JSONObject rewardedJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails adViewDetails;

    public RefJsonConfigAdNetworksDetails dataDetails;

    public RewardedConfig5(JSONObject jSONObject) {
        super(jSONObject, "rewarded");
        if (jSONObject != null && jSONObject.optJSONObject("rewarded") != null) {
            this.rewardedJson = jSONObject.optJSONObject("rewarded");
        }
        parseDetails();
    }

    public RefGenericConfigAdNetworksDetails getAdViewDetails() {
        return this.adViewDetails;
    }

    public RefJsonConfigAdNetworksDetails getDataDetails() {
        return this.dataDetails;
    }

    public final void parseAdViewDetails() {
        JSONObject optJSONObject = this.rewardedJson.optJSONObject("adview");
        if (optJSONObject == null) {
            this.adViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            this.adViewDetails = this.gson.fromJson(optJSONObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * The two steps write different fields from rewardedJson alone, so their order does not
     * matter.
     */
    public final void parseDetails() {
        parseDataDetails();
        parseAdViewDetails();
    }

    public final void parseDataDetails() {
        JSONObject optJSONObject = this.rewardedJson.optJSONObject("data");
        if (optJSONObject == null) {
            this.dataDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            this.dataDetails = this.gson.fromJson(optJSONObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
