// Stand-in for AppLovin MAX's MaxAdViewImpl: only what this SDK calls. Held by MaxAdView; this SDK reads its
// "adListener" field by name.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdViewImpl {

    private MaxAdViewAdListener adListener;

    public void setListener(MaxAdViewAdListener adListener) {
        this.adListener = adListener;
    }
}
