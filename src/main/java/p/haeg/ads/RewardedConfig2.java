package p.haeg.ads;

import org.json.JSONObject;

public class RewardedConfig2 extends SectionConfig {

    public RewardedConfig2(JSONObject json) {
        super(json, "rewarded");
    }


}
