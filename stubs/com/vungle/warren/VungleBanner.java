// Stand-in for Vungle's VungleBanner (a banner view): only what this SDK calls.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {

    public VungleBanner(Context context) {
        super(context);
    }
}
