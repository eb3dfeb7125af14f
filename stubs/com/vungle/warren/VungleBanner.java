// Stand-in for Vungle's VungleBanner (a banner view): only what this SDK calls. It is also a reflection target: this
// SDK searches it for the Advertisement it plays, found by type within the depth its config names.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

import com.vungle.warren.model.Advertisement;

public class VungleBanner extends FrameLayout {

    private final Advertisement advertisement;

    public VungleBanner(Context context, Advertisement advertisement) {
        super(context);
        this.advertisement = advertisement;
    }
}
