// Stand-in for Google Mobile Ads' banner view base (shared by AdView and AdManagerAdView): only what this SDK calls.
// A view group: the banner's content (e.g. a WebView) is added to it as a child. Getters return what it was given.
// It is also a reflection target: this SDK searches it for the ad's JSON, which the stand-in holds as given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Size;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    private final String adUnitId;
    private final Size adSize;
    private final ResponseInfo responseInfo;
    private AdListener adListener;
    private String adJson;

    public BaseAdView(Context context, String adUnitId, Size adSize, ResponseInfo responseInfo) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.responseInfo = responseInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Gives an android.util.Size here; Google Mobile Ads returns its own AdSize.
     */
    public Size getAdSize() {
        return adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdJson(String adJson) {
        this.adJson = adJson;
    }
}
