// Stand-in for InMobi's InMobiNative: only what this SDK calls.
package com.inmobi.ads;

import org.json.JSONObject;

public class InMobiNative {

    private final String adTitle;
    private final String adDescription;
    private final String adCtaText;
    private final String adIconUrl;
    private final String adLandingPageUrl;
    private final JSONObject adMetaInfo;

    /**
     * The real one takes a context, placement id and listener, then loads; this stub just stores
     * these values.
     */
    public InMobiNative(String adTitle, String adDescription, String adCtaText, String adIconUrl, String adLandingPageUrl, JSONObject adMetaInfo) {
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.adCtaText = adCtaText;
        this.adIconUrl = adIconUrl;
        this.adLandingPageUrl = adLandingPageUrl;
        this.adMetaInfo = adMetaInfo;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdCtaText() {
        return adCtaText;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getAdLandingPageUrl() {
        return adLandingPageUrl;
    }

    public JSONObject getAdMetaInfo() {
        return adMetaInfo;
    }
}
