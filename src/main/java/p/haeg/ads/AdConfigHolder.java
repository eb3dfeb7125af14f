/*
 * Holds five per-network detail configs parsed from the remote config JSON for one ad format. The
 * constructor narrows jsonData to the sub-object keyed by the format name when present, then
 * loadConfigs runs the base loading followed by the five parsers. Each parser reads one key from
 * jsonData and deserializes it with gson, or stores a fresh default instance when the key is
 * missing, so a missing key never leaves its field null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdConfigHolder extends AdNetworkConfigBase {
    public RefDynamicPollerConfigAdNetworksDetails pollerConfig;
    public RefGenericConfigAdNetworksDetails wvPlayerConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails acConfig;

    public AdConfigHolder(JSONObject adObject, String adFormatName) {
        super(adObject, adFormatName);
        // Example: adObject {"interstitial":{"wv":{...}}} with adFormatName "interstitial" makes
        // jsonData the inner object, so parseWvConfig finds "wv"; when the format key is absent,
        // jsonData keeps whatever the base constructor set.
        if (adObject != null && adObject.optJSONObject(adFormatName) != null) {
            jsonData = adObject.optJSONObject(adFormatName);
        }
        // Runs during construction, so an override in a subclass executes before that subclass's
        // own field initializers.
        loadConfigs();
    }


    @Override
    public void loadConfigs() {
        // Base loading runs first, then each parser reads the narrowed jsonData.
        super.loadConfigs();
        parsePollerConfig();
        parseWvConfig();
        parseWvPlayerConfig();
        parseDataConfig();
        parseAcConfig();
    }

    public RefGenericConfigAdNetworksDetails getAcConfig() {
        return acConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getPollerConfig() {
        return pollerConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void parseAcConfig() {
        // optJSONObject yields null both when "ac" is missing and when it is not an object, and
        // either case gives a default config.
        JSONObject dc = jsonData.optJSONObject("ac");
        if (dc == null) {
            acConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // The JSONObject is turned back into a string so gson can map it onto the details class.
        acConfig = gson.fromJson(dc.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseDataConfig() {
        JSONObject dc = jsonData.optJSONObject("data");
        if (dc == null) {
            dataConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(dc.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parsePollerConfig() {
        // The "dpc" key feeds the poller details type, unlike the other four keys, which share the
        // generic details class.
        JSONObject dc = jsonData.optJSONObject("dpc");
        if (dc == null) {
            pollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
            return;
        }
        pollerConfig = gson.fromJson(dc.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
    }

    public final void parseWvConfig() {
        JSONObject wv = jsonData.optJSONObject("wv");
        if (wv == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWvPlayerConfig() {
        JSONObject wvPlayer = jsonData.optJSONObject("wv_p");
        if (wvPlayer == null) {
            wvPlayerConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvPlayerConfig = gson.fromJson(wvPlayer.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
