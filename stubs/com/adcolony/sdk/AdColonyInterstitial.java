// Stand-in for AdColony's AdColonyInterstitial, a reflection target: this SDK finds it by type and
// searches it for the ad's WebView.
package com.adcolony.sdk;

import android.webkit.WebView;

public class AdColonyInterstitial {

    private final WebView webView;

    public AdColonyInterstitial(WebView webView) {
        this.webView = webView;
    }
}
