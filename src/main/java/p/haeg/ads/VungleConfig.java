/*
 * Passes the JSON config to AdNetworkConfig4 together with the fixed string "rewarded".
 */
package p.haeg.ads;

import org.json.JSONObject;

public class VungleConfig extends AdNetworkConfig4 {
    public VungleConfig(JSONObject jsonObject) {
        super(jsonObject, "rewarded");
    }
}
