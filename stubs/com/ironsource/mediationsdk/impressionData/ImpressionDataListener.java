// Stand-in for ironSource's ImpressionDataListener: only what this SDK calls.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {

    void onImpressionSuccess(ImpressionData impressionData);
}
