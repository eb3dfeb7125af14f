// Stand-in for Pangle's TTFullScreenExpressVideoActivity (a full-screen ad's activity, matched by name): only what this SDK calls.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTFullScreenExpressVideoActivity extends Activity {
}
