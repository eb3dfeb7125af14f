/*
 * Builds the AdMob interstitial settings from JSON. The constructor narrows the working JSON to
 * its "interstitial" child when there is one, then parses the base settings, a "tag" section and
 * an "obj" section into typed details through the inherited gson instance. A missing section
 * yields a default-constructed details object rather than null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobInterstitialConfig extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails genericConfig;


    public AdMobInterstitialConfig(JSONObject jsonObject) {
        super(AdObjectType.ADMOB_INTERSTITIAL_CID, jsonObject, "interstitial");
        if (jsonObject != null && jsonObject.optJSONObject("interstitial") != null) {
            // When the child is absent, configJson keeps whatever the base constructor stored, and
            // the sections are read from that instead.
            configJson = jsonObject.optJSONObject("interstitial");
        }
        // Parsing runs only after configJson has been narrowed, so "tag" and "obj" are looked up
        // inside the "interstitial" child.
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void parseGenericConfig() {
        // Reads configJson without a null check, so configJson must be set before this is called.
        JSONObject jsonObject = configJson.optJSONObject("obj");
        if (jsonObject == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            genericConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);

        }
    }

    public final void parseTagConfig() {
        JSONObject jsonObject = configJson.optJSONObject("tag");
        if (jsonObject == null) {
            tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            tagConfig = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }


}
