// Stand-in for Google Mobile Ads' AdManagerAdView (Ad Manager banner): only what this SDK calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.Size;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.ResponseInfo;

public class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context, String adUnitId, Size adSize, ResponseInfo responseInfo) {
        super(context, adUnitId, adSize, responseInfo);
    }
}
