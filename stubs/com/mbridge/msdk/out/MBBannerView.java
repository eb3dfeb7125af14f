// Stand-in for Mintegral's MBBannerView: only what this SDK calls. It keeps the listener set on it.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {

    private BannerAdListener bannerAdListener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }
}
