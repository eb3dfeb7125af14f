// Stand-in for Prebid's AdBaseDialog: only what this SDK calls. The SDK calls the private handleCloseClick by
// reflection to close the ad; here it dismisses the dialog.
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;

public class AdBaseDialog extends Dialog {

    public AdBaseDialog(Context context) {
        super(context);
    }

    private void handleCloseClick() {
        dismiss();
    }
}
