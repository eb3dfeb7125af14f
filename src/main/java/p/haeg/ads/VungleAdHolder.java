package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Vungle banner config, read from the "banner" section: besides the base entries, where the Vungle
 * banner is found inside a mediation's banner ("view"), where its Advertisement is found ("obj"),
 * and how deep the banner's first child is searched ("epdpc"). A missing entry becomes an empty
 * default, never null.
 */
public class VungleAdHolder extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails viewConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;
    public RefDynamicPollerConfigAdNetworksDetails epdpcConfig;

    public VungleAdHolder(JSONObject json) {
        super(AdObjectType.VUNGLE_BANNER_CID, json, "banner");
        // Without a "banner" object, configJson stays as the base set it. parseConfig has to run
        // after this narrowing, or it reads "view", "obj" and "epdpc" from the wrong level.
        if (json != null && json.optJSONObject("banner") != null) {
            configJson = json.optJSONObject("banner");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        // optJSONObject gives null for a missing or non-object entry, and that null becomes an
        // empty default.
        JSONObject view = configJson.optJSONObject("view");
        // Gson reads the JSON text, so each section is turned back into a string first.
        viewConfig = view == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(view.toString(), RefGenericConfigAdNetworksDetails.class);
        JSONObject obj = configJson.optJSONObject("obj");
        genericConfig = obj == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
        JSONObject epdpc = configJson.optJSONObject("epdpc");
        epdpcConfig = epdpc == null ? new RefDynamicPollerConfigAdNetworksDetails() : gson.fromJson(epdpc.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getViewConfig() {
        return viewConfig;
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getEpdpcConfig() {
        return epdpcConfig;
    }
}
