/*
 * Builds banner ad-network settings from the "banner" section of a JSON config, then maps that
 * section's "raw" object into a details object with Gson.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig2 extends AdConfigBase {

    /**
     * Filled by parseRaw during construction.
     */
    public RefStringConfigAdNetworksDetails rawConfig;

    public BannerConfig2(JSONObject config) {
        super(AdObjectType.IRONSOURCE_BANNER_OBJECT, null, null);
        if (config != null && config.optJSONObject("banner") != null) {
            this.configJson = config.optJSONObject("banner");
        }
        // parseRaw reads configJson directly, so a config without "banner" throws unless the
        // base parse set it.
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseRaw();
    }

    public RefStringConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    /**
     * A missing or non-object "raw" value gives a default-constructed details object instead of
     * leaving the field null; otherwise the object is reserialised and mapped by Gson.
     */
    public final void parseRaw() {
        JSONObject rawConfig = this.configJson.optJSONObject("raw");
        if (rawConfig == null) {
            this.rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.rawConfig =  GsonUtil.fromJson(rawConfig.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
