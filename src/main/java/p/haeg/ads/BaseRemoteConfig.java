/*
 * Maps one named section of the Fyber config to eleven typed lookup descriptors. The constructor
 * passes the config to PlayerConfigSet, stores its own copy of the section, then calls the
 * overridable onInit, which fills each field through parse. When a key is absent, parse builds an
 * empty descriptor by reflection, so every type passed to it needs a no-argument constructor. The
 * getters return the instances built then, unless a later onInit call replaces them.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * One format's section of the Fyber config: where to search the ad spot for its WebView, ad unit
 * id, params map, creative id, ad URL, type, content type, HTML and video URLs. A missing entry
 * becomes an empty default, never null.
 */
public class BaseRemoteConfig extends PlayerConfigSet {
    /**
     * Field initializers run after the super call and before the constructor body, so gson is
     * ready when onInit calls parse.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * Empty until the section is found. A null config, a missing section or a non-object value
     * therefore all leave every descriptor empty rather than null.
     */
    public JSONObject configJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails adUnitIdConfig;
    public RefGenericConfigAdNetworksDetails paramsConfig;
    public RefGenericConfigAdNetworksDetails controllerConfig;
    public RefStringConfigAdNetworksDetails creativeIdConfig;
    public RefStringConfigAdNetworksDetails adUrlConfig;
    public RefStringConfigAdNetworksDetails adTypeConfig;
    public RefStringConfigAdNetworksDetails contentTypeConfig;
    public RefStringConfigAdNetworksDetails htmlConfig;
    public RefStringConfigAdNetworksDetails videoUrlConfig;
    public RefStringConfigAdNetworksDetails videoUrlFallbackConfig;

    public BaseRemoteConfig(JSONObject json, String section) {
        super(json, section);
        if (json != null && json.optJSONObject(section) != null) {
            configJson = json.optJSONObject(section);
        }
        // Runs from the constructor: an override must not rely on its own field initializers.
        onInit();
    }

    /**
     * Every field is assigned here, so an override that skips super.onInit leaves these fields
     * null. Calling onInit again parses the section afresh and replaces the earlier instances.
     */
    public void onInit() {
        webViewConfig = parse("wv", RefGenericConfigAdNetworksDetails.class);
        adUnitIdConfig = parse("auid", RefGenericConfigAdNetworksDetails.class);
        paramsConfig = parse("params", RefGenericConfigAdNetworksDetails.class);
        controllerConfig = parse("ctrl", RefGenericConfigAdNetworksDetails.class);
        creativeIdConfig = parse("cid", RefStringConfigAdNetworksDetails.class);
        adUrlConfig = parse("ad_url", RefStringConfigAdNetworksDetails.class);
        adTypeConfig = parse("ad_type", RefStringConfigAdNetworksDetails.class);
        contentTypeConfig = parse("c_type", RefStringConfigAdNetworksDetails.class);
        htmlConfig = parse("html", RefStringConfigAdNetworksDetails.class);
        videoUrlConfig = parse("video", RefStringConfigAdNetworksDetails.class);
        videoUrlFallbackConfig = parse("video_fb", RefStringConfigAdNetworksDetails.class);
    }

    /**
     * The bound also accepts the string descriptors, since RefStringConfigAdNetworksDetails is
     * passed here and so extends the generic class.
     */
    public final <T extends RefGenericConfigAdNetworksDetails> T parse(String key, Class<T> type) {
        JSONObject object = configJson.optJSONObject(key);
        try {
            // For example, with no "video_fb" key, videoUrlFallbackConfig is a new
            // RefStringConfigAdNetworksDetails made through its no-argument constructor.
            return object == null ? type.getDeclaredConstructor().newInstance() : gson.fromJson(object.toString(), type);
        } catch (ReflectiveOperationException e) {
            // A reflective failure, such as a missing or inaccessible no-argument constructor,
            // becomes an unchecked exception, so building the whole config fails instead of
            // leaving one field null.
            throw new IllegalStateException(e);
        }
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getAdUnitIdConfig() {
        return adUnitIdConfig;
    }

    public RefGenericConfigAdNetworksDetails getParamsConfig() {
        return paramsConfig;
    }

    public RefGenericConfigAdNetworksDetails getControllerConfig() {
        return controllerConfig;
    }

    public RefStringConfigAdNetworksDetails getCreativeIdConfig() {
        return creativeIdConfig;
    }

    public RefStringConfigAdNetworksDetails getAdUrlConfig() {
        return adUrlConfig;
    }

    public RefStringConfigAdNetworksDetails getAdTypeConfig() {
        return adTypeConfig;
    }

    public RefStringConfigAdNetworksDetails getContentTypeConfig() {
        return contentTypeConfig;
    }

    public RefStringConfigAdNetworksDetails getHtmlConfig() {
        return htmlConfig;
    }

    public RefStringConfigAdNetworksDetails getVideoUrlConfig() {
        return videoUrlConfig;
    }

    public RefStringConfigAdNetworksDetails getVideoUrlFallbackConfig() {
        return videoUrlFallbackConfig;
    }
}
