package p.haeg.ads;

import org.json.JSONObject;

/**
 * InMobi banner settings, read from the "banner" section of the config.
 */
public class InMobiBannerConfig extends AdContext2 {
    public InMobiBannerConfig(JSONObject json) {
        // Reads only the "banner" section of the InMobi config JSON.
        super(json, "banner");
    }
}
