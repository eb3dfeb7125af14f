// Stand-in for Prebid's AdInterstitialDialog (the dialog an interstitial shows in): only what this SDK calls.
package org.prebid.mobile.rendering.interstitial;

import android.content.Context;

public class AdInterstitialDialog extends AdBaseDialog {

    public AdInterstitialDialog(Context context) {
        super(context);
    }
}
