/*
 * Rewarded config that passes the "rewarded" key to AdNetworkConfig5 and adds no parsing of its
 * own.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class RewardedConfig2 extends AdNetworkConfig5 {

    public RewardedConfig2(JSONObject json) {
        super(json, "rewarded");
    }


}
