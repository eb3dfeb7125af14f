package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Mintegral interstitial config: the ad's WebView ("wv") and the manual close ("fc": the bundle key
 * of the unit id, and the depth of the close listener in the activity).
 */
public class MintegralAdConfig extends ConfigBase {

    public RefGenericConfigAdNetworksDetails webViewDetails;
    public RefStringConfigAdNetworksDetails forceCloseDetails;
    public RefGenericConfigAdNetworksDetails handlerConfig;

    public MintegralAdConfig(JSONObject json) {
        // Binds to the "interstitial" section of the Mintegral config.
        super("interstitial", json);
    }

    @Override
    public void parseAll() {
        super.parseAll();
        JSONObject wv = json.optJSONObject("wv");
        // A missing section gives an empty details object, not null, so callers need no null check
        // once parseAll() has run.
        webViewDetails = wv == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        JSONObject fc = json.optJSONObject("fc");
        // "fc" is read as a string-valued entry, unlike "wv" and "handler".
        forceCloseDetails = fc == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(fc.toString(), RefStringConfigAdNetworksDetails.class);
        // Where MAX keeps the Mintegral video handler ("handler").
        JSONObject handler = json.optJSONObject("handler");
        handlerConfig = handler == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(handler.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public RefStringConfigAdNetworksDetails getForceCloseDetails() {
        return forceCloseDetails;
    }

    public RefGenericConfigAdNetworksDetails getHandlerConfig() {
        return handlerConfig;
    }
}
