// Stand-in for InMobi's InMobiBanner (a banner view): only what this SDK calls.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {

    private BannerAdEventListener listener;

    public InMobiBanner(Context context) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }
}
