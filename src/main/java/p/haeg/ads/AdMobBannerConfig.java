/*
 * Builds the AdMob banner configuration from a JSON's "banner" object. The base is created with
 * ADMOB_BANNER_CID, and parseConfig runs the base parsing before reading the "tag" detail.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobBannerConfig extends AdConfigBase {
    public AdMobBannerConfig(JSONObject jSONObject) {
        super(AdObjectType.ADMOB_BANNER_CID,null,null);
        // A null input or a missing "banner" key keeps the configJson the base already has.
        if (jSONObject != null && jSONObject.optJSONObject("banner") != null) {
            this.configJson = jSONObject.optJSONObject("banner");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        // Base parsing runs first, then the "tag" entry is read from the same configJson.
        super.parseConfig();
        parseTagDetails();
    }

    public final void parseTagDetails() {
        JSONObject optJSONObject = this.configJson.optJSONObject("tag");
        if (optJSONObject == null) {
            this.tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // An absent or non-object "tag" gives a default RefJsonConfigAdNetworksDetails;
            // otherwise Gson fills it from the object's text.
            this.tagConfig = this.gson.fromJson(optJSONObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }


}
