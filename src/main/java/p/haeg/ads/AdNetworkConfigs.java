/*
 * Turns the "banner" object of a network configuration JSON into five typed config objects, one
 * for each of the keys wv, listener, ad_obj, cid and cview. The constructor keeps that banner
 * object, or an empty JSONObject when the input is null or has no banner, and then calls parseAll,
 * which runs one parse method per key. Each parse method serializes its child object back to text
 * and maps it with the shared Gson instance. A missing child yields a default-constructed config
 * instead of leaving the field unset.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfigs {
    public RefGenericConfigAdNetworksDetails adObjConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails listenerConfig;
    public RefGenericConfigAdNetworksDetails cviewConfig;
    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty so the parse methods can call optJSONObject on it without a null check when no
     * banner section is given.
     */
    public JSONObject bannerJson = new JSONObject();

    public AdNetworkConfigs(JSONObject json) {
        // A "banner" value that is not a JSON object counts as absent, so the empty default stays
        // in place.
        if (json != null && json.optJSONObject("banner") != null) {
            bannerJson = json.optJSONObject("banner");
        }
        parseAll();
    }

    public final void parseAdObj() {
        JSONObject child = bannerJson.optJSONObject("ad_obj");
        if (child == null) {
            adObjConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // The org.json child is turned back into text because Gson reads JSON text or its own tree
        // types, not org.json objects.
        String json = child.toString();
        adObjConfig = gson.fromJson(json, RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseCview() {
        JSONObject child = bannerJson.optJSONObject("cview");
        if (child == null) {
            cviewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        String json = child.toString();
        cviewConfig = gson.fromJson(json, RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseCid() {
        JSONObject child = bannerJson.optJSONObject("cid");
        if (child == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        String json = child.toString();
        cidConfig = gson.fromJson(json, RefStringConfigAdNetworksDetails.class);
    }

    public final void parseListener() {
        JSONObject child = bannerJson.optJSONObject("listener");
        if (child == null) {
            listenerConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        String json = child.toString();
        listenerConfig = gson.fromJson(json, RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * The order of these calls has no effect, because each method reads only bannerJson and writes
     * only its own field. Calling parseAll again re-reads bannerJson and replaces all five
     * objects.
     */
    public final void parseAll() {
        parseWebView();
        parseListener();
        parseAdObj();
        parseCid();
        parseCview();
    }

    public final void parseWebView() {
        JSONObject child = bannerJson.optJSONObject("wv");
        if (child == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        String json = child.toString();
        webViewConfig = gson.fromJson(json, RefGenericConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getAdObjConfig() {
        return adObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getCviewConfig() {
        return cviewConfig;
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

}
