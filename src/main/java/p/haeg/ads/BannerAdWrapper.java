/*
 * AdWrapper fixed to the "banner" config section; AdNetworkManager uses it for BANNER.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class BannerAdWrapper extends AdWrapper {
    public BannerAdWrapper(JSONObject config) {
        super(config, "banner");
    }
}
