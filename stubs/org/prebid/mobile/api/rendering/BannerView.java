// Stand-in for Prebid's BannerView: only what this SDK calls. It holds the event handler and bid response it is
// given (the SDK finds the handler and the listener field by reflection) and keeps the listener set on it.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;

public class BannerView extends FrameLayout {

    private final BannerEventHandler eventHandler;
    private final BidResponse bidResponse;
    private BannerViewListener bannerViewListener;

    public BannerView(Context context, BannerEventHandler eventHandler, BidResponse bidResponse) {
        super(context);
        this.eventHandler = eventHandler;
        this.bidResponse = bidResponse;
    }

    public void setBannerListener(BannerViewListener listener) {
        this.bannerViewListener = listener;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }
}
