// Stand-in for Pangle's ExpressVideoView (the view of a banner's video player): only what this SDK calls
// (its type, searched for by reflection).
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

public class ExpressVideoView extends FrameLayout {

    public ExpressVideoView(Context context) {
        super(context);
    }
}
