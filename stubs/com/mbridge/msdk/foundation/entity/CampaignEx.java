// Stand-in for Mintegral's CampaignEx (a native ad's campaign): only what this SDK calls.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {

    private final String campaignUnitId;

    public CampaignEx(String campaignUnitId) {
        this.campaignUnitId = campaignUnitId;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }
}
