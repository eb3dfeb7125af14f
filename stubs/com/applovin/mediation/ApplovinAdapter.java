// Stand-in for AppLovin's mediation adapter class that this SDK names com.applovin.mediation.ApplovinAdapter: only what
// this SDK calls. It is found by reflection; its "zones" field (the map it was given, keyed by zone id) is read by the
// field name that the config names.
package com.applovin.mediation;

import java.util.Map;

public class ApplovinAdapter {

    private final Map<String, Object> zones;

    public ApplovinAdapter(Map<String, Object> zones) {
        this.zones = zones;
    }
}
