// Stand-in for Pangle's TTRewardExpressVideoActivity (a full-screen ad's activity, matched by name): only what this SDK calls.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardExpressVideoActivity extends Activity {
}
