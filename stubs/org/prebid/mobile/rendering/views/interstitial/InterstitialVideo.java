// Stand-in for Prebid's InterstitialVideo (the dialog a rewarded video shows in): only what this SDK calls.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {

    public InterstitialVideo(Context context) {
        super(context);
    }
}
