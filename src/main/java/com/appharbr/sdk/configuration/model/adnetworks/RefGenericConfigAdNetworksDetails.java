package com.appharbr.sdk.configuration.model.adnetworks;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Locale;
import java.util.Map;

/**
 * One entry of a network's section in the backend's configuration: how deep to search the ad's
 * objects. The other entry kinds add their own values to it.
 */
public class RefGenericConfigAdNetworksDetails {

    /** Search depth. */
    private Integer md;
    /** Search depth for JSON ads. */
    private Integer jsonMD;
    /** Search depth for VAST ads. */
    private Integer vastMD;
    /** Search depth for an ad served through another SDK: SDK name to format name to depth. */
    private Map<String, Map<String, Integer>> mdBySdk;

    public RefGenericConfigAdNetworksDetails() {
    }

    /**
     * Null when the entry omits it; no default is applied here.
     */
    public Integer getMd() {
        return md;
    }

    public Integer getJsonMD() {
        return jsonMD;
    }

    public Integer getVastMD() {
        return vastMD;
    }

    /**
     * The depth set for this SDK and format, else md.
     */
    public Integer getActualMd(AdSdk adSdk, AdFormat adFormat) {
        // Keys are lowercase: AdSdk.MAX with BANNER looks up mdBySdk["max"]["banner"].
        if (mdBySdk != null && adSdk != null && adFormat != null) {
            Map<String, Integer> byFormat = mdBySdk.get(adSdk.getLowerCaseName());
            if (byFormat != null) {
                Integer actual = byFormat.get(adFormat.name().toLowerCase(Locale.ROOT));
                if (actual != null) {
                    return actual;
                }
            }
        }
        // May be null when md is not set either.
        return md;
    }
}
