/*
 * Turns the remote config's banner section into four typed lookup descriptors through Gson, all at
 * construction. The getters then hand back those same instances, and AppLovinBannerAdapter takes
 * its WebView lookup from getWvConfig.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * AppLovin banner config, read from the "banner" section: where the ad's JSON ("data"), its tag
 * ("tag"), the AppLovin ad view inside a MAX ad ("obj") and the banner's WebView ("wv") are found.
 * A missing entry becomes an empty default, never null.
 */
public class AppLovinHolder {
    /**
     * A default Gson, which maps JSON keys to fields by their exact names and ignores keys it has
     * no field for.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts as an empty object, so the lookups below still run when the config or its banner
     * section is absent. It is replaced only when a banner object is present.
     */
    public JSONObject bannerJson = new JSONObject();
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails config;
    public RefGenericConfigAdNetworksDetails wvConfig;

    public AppLovinHolder(JSONObject json) {
        // optJSONObject returns null both for an absent key and for a value that is not an object,
        // so a config with "banner": "x" keeps the empty section.
        if (json != null && json.optJSONObject("banner") != null) {
            bannerJson = json.optJSONObject("banner");
        }
        JSONObject data = bannerJson.optJSONObject("data");
        // The org.json object is written back to text so that Gson can map it into the descriptor
        // class.
        dataConfig = data == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        JSONObject tag = bannerJson.optJSONObject("tag");
        tagConfig = tag == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(tag.toString(), RefStringConfigAdNetworksDetails.class);
        JSONObject obj = bannerJson.optJSONObject("obj");
        config = obj == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
        JSONObject wv = bannerJson.optJSONObject("wv");
        wvConfig = wv == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getConfig() {
        return config;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }
}
