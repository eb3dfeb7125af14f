// Stand-in for ironSource's ImpressionData: only what this SDK calls.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {

    private final JSONObject data;

    public ImpressionData(JSONObject data) {
        this.data = data;
    }

    /** The "adNetwork" value of the data handed in, or null when it has none. */
    public String getAdNetwork() {
        return data.optString("adNetwork", null);
    }
}
