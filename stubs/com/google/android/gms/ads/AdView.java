// Stand-in for Google Mobile Ads' AdView (AdMob banner): only what this SDK calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Size;

public class AdView extends BaseAdView {

    public AdView(Context context, String adUnitId, Size adSize, ResponseInfo responseInfo) {
        super(context, adUnitId, adSize, responseInfo);
    }
}
