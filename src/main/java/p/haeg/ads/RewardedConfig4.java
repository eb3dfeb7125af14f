/*
 * Reads rewarded-format settings from a JSON config and uses Gson to parse four subsections into
 * typed details objects: "tag", "obj", "epdpc" and "adpc". The constructor selects the section and
 * calls parseConfig once. Each parse method reads configJson and substitutes an empty details
 * object when its key is absent, so a missing key never leaves a field null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Rewarded settings read from the "rewarded" section; a missing section leaves configJson as the
 * base class set it.
 */
public class RewardedConfig4 extends AdConfigBase {
    /**
     * Parsed from the "adpc" key.
     */
    public RefDynamicPollerConfigAdNetworksDetails adpcConfig;
    /**
     * Parsed from the "epdpc" key, with the same type as adpcConfig.
     */
    public RefDynamicPollerConfigAdNetworksDetails epdpcConfig;
    /**
     * Parsed from the "obj" key.
     */
    public RefGenericConfigAdNetworksDetails genericConfig;

    public RewardedConfig4(JSONObject config) {
        // Passes the config and section name to the base as well; the lines below then pick the
        // section directly.
        super(AdObjectType.ADMOB_REWARDED_CID, config, "rewarded");
        if (config != null && config.optJSONObject("rewarded") != null) {
            this.configJson = config.optJSONObject("rewarded");
        }
        // parseConfig reads configJson directly, so a null configJson throws here.
        parseConfig();
    }

    @Override
    public void parseConfig() {
        // The base parse runs first, then tag, obj, epdpc and adpc in that order; each writes only
        // its own field.
        super.parseConfig();
        parseTagConfig();
        parseGenericConfig();
        parseEpdpcConfig();
        parseAdpcConfig();
    }

    public RefDynamicPollerConfigAdNetworksDetails getAdpcConfig() {
        return adpcConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getEpdpcConfig() {
        return epdpcConfig;
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    /**
     * optJSONObject returns null for an absent or non-object value, which yields a default details
     * object; otherwise the object is reserialised to a string and mapped by Gson. The other
     * parsers follow the same pattern.
     */
    public final void parseAdpcConfig() {
        JSONObject adpcObject = this.configJson.optJSONObject("adpc");
        if (adpcObject == null) {
            this.adpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            this.adpcConfig = GsonUtil.fromJson(adpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseEpdpcConfig() {
        JSONObject epdpcObject = this.configJson.optJSONObject("epdpc");
        if (epdpcObject == null) {
            this.epdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            this.epdpcConfig = GsonUtil.fromJson(epdpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseGenericConfig() {
        JSONObject genericObject = this.configJson.optJSONObject("obj");
        if (genericObject == null) {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.genericConfig = GsonUtil.fromJson(genericObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Fills the inherited tagConfig field, while the other three parsers fill fields declared in
     * this class.
     */
    public final void parseTagConfig() {
        JSONObject tagObject = this.configJson.optJSONObject("tag");
        if (tagObject == null) {
            this.tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.tagConfig = GsonUtil.fromJson(tagObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
