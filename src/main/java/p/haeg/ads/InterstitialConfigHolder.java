/*
 * Holds the interstitial section of the raw config and adds typed network details, which Gson
 * parses from its iview object after the base parse.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfigHolder extends AdContext2 {
    /**
     * Null until parse runs.
     */
    public RefGenericConfigAdNetworksDetails interstitialDetails;

    public InterstitialConfigHolder(JSONObject rawConfigData) {
        super(rawConfigData, "interstitial");
    }

    @Override
    public void parse() {
        super.parse();
        parseDetails();
    }

    public RefGenericConfigAdNetworksDetails getInterstitialDetails() {
        return interstitialDetails;
    }

    public final void parseDetails() {
        // With no iview object, the details become an empty instance, so the getter returns
        // non-null once parse has run.
        JSONObject interstitialConfig = this.configJson.optJSONObject("iview");
        if (interstitialConfig == null) {
            this.interstitialDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }

        // map fields
        interstitialDetails = gson.fromJson(interstitialConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
