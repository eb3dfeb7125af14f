// Stand-in for Chartboost's CBImpressionActivity (the full-screen ad's activity, matched by name): only what this SDK calls.
package com.chartboost.sdk.view;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
