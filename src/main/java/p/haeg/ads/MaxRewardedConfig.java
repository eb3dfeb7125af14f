/*
 * Rewarded config for MAX: the base gets the "rewarded" key, and parseAll adds the "max_adview"
 * and "wv" sections as generic detail models, with an empty model when a section is absent.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class MaxRewardedConfig extends ConfigBase {

    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    public MaxRewardedConfig(JSONObject json) {
        super("rewarded", json);
    }

    @Override
    public void parseAll() {
        // Base parsing runs first; both reads below use the inherited json field.
        super.parseAll();
        parseMaxAdView();
        parseWv();
    }

    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void parseMaxAdView() {
        // Example: a json without "max_adview" yields an empty model, so getMaxAdViewConfig is
        // non-null after parseAll.
        JSONObject jsonObject = json.optJSONObject("max_adview");
        if (jsonObject == null) {
            maxAdViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            maxAdViewConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWv() {
        JSONObject jsonObject = json.optJSONObject("wv");
        if (jsonObject == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            wvConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
