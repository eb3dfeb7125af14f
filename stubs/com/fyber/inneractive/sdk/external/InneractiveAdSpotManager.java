// Stand-in for Fyber Inneractive's InneractiveAdSpotManager: only what this SDK calls.
// The SDK finds the map of spots inside it by reflection; a test or the example puts its spots in.
package com.fyber.inneractive.sdk.external;

import java.util.HashMap;
import java.util.Map;

public class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public final Map<String, InneractiveAdSpot> spots = new HashMap<>();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }
}
