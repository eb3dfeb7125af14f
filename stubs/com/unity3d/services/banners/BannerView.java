// Stand-in for Unity Ads' BannerView (the banner's view) and its listener: only what this SDK calls. A test or the
// example puts the creative's WebView in it.
package com.unity3d.services.banners;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private final String placementId;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public interface IListener {

        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);
    }
}
