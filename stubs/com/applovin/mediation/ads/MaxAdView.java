// Stand-in for AppLovin MAX's MaxAdView (banner view): only what this SDK calls. A view group (its content, e.g. a
// WebView, is added as a child); it keeps its listener in the MaxAdViewImpl it holds, where this SDK reads it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdViewImpl adViewImpl = new MaxAdViewImpl();

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        adViewImpl.setListener(listener);
    }
}
