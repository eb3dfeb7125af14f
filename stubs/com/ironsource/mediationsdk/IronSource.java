// Stand-in for ironSource's IronSource facade: only what this SDK calls.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

public class IronSource {

    /**
     * Both calls are empty here, so no impression data ever arrives, unlike ironSource, which
     * calls added listeners.
     */
    public static void addImpressionDataListener(ImpressionDataListener listener) {
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
    }
}
