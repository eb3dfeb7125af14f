// Stand-in for Vungle's VungleBannerView (a banner view): only what this SDK calls.
package com.vungle.warren.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBannerView extends FrameLayout {

    public VungleBannerView(Context context) {
        super(context);
    }
}
