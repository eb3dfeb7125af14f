// Stand-in for Fyber Inneractive's InneractiveInternalBrowserActivity (an ad activity, matched by name): only what this SDK calls.
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;

public class InneractiveInternalBrowserActivity extends Activity {
}
