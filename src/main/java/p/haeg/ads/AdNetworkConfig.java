/*
 * Turns the "banner" section of a JSON config into four typed detail objects, keyed "event",
 * "data", "wv" and "view", using Gson. The constructor keeps an empty JSONObject unless the input
 * has a "banner" object, then calls loadAll to fill every field. Each loader reads one key on its
 * own and falls back to a default-constructed object when the key is missing, so a missing section
 * never leaves its field unassigned.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig {

    /**
     * Starts out empty, so the loaders can read it even when the constructor gets null or JSON
     * without a "banner" object.
     */
    public JSONObject bannerJson = new JSONObject();
    public RefStringConfigAdNetworksDetails eventConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails viewConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    /**
     * One Gson instance with default settings, shared by all four loaders.
     */
    public final Gson gson = new GsonBuilder().create();

    public AdNetworkConfig(JSONObject json) {
        // optJSONObject returns null both when "banner" is missing and when it holds a non-object
        // value, such as a string, so either case keeps the empty default.
        if (json != null && json.optJSONObject("banner") != null) {
            bannerJson = json.optJSONObject("banner");
        }
        loadAll();
    }


    public RefGenericConfigAdNetworksDetails getViewConfig() {
        return viewConfig;
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void loadViewConfig() {
        // A present but empty "view" object, {}, still goes through Gson and yields an object with
        // Gson's defaults, not the constructor-built fallback.
        JSONObject viewObject = bannerJson.optJSONObject("view");
        if (viewObject == null) {
            viewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        viewConfig = gson.fromJson(viewObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadDataConfig() {
        JSONObject dataObject = bannerJson.optJSONObject("data");
        if (dataObject == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(dataObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadEventConfig() {
        JSONObject eventObject = bannerJson.optJSONObject("event");
        if (eventObject == null) {
            eventConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        eventConfig = gson.fromJson(eventObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * The four loaders read separate keys and write separate fields, so this order has no effect
     * on the result.
     */
    public final void loadAll() {
        loadEventConfig();
        loadDataConfig();
        loadWvConfig();
        loadViewConfig();
    }

    public void loadWvConfig() {
        JSONObject wvObject = bannerJson.optJSONObject("wv");
        if (wvObject == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(wvObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
