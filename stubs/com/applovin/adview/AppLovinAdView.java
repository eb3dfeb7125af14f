// Stand-in for AppLovin's AppLovinAdView (banner view): only what this SDK calls. A view group found by reflection inside
// a MAX ad; its content (e.g. a WebView) is added as a child, and it holds the AppLovin ad it was given.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdView extends FrameLayout {

    private final AppLovinAd ad;

    public AppLovinAdView(Context context, AppLovinAd ad) {
        super(context);
        this.ad = ad;
    }
}
