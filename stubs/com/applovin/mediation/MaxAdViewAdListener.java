// Stand-in for AppLovin MAX's MaxAdViewAdListener (banner listener): only what this SDK calls.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
