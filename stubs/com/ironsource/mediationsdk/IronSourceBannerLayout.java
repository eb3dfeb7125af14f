// Stand-in for ironSource's IronSourceBannerLayout (the banner's view): only what this SDK calls. A test or the
// example puts the creative's WebView in it.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Context context) {
        super(context);
    }
}
