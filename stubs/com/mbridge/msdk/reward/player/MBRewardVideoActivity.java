// Stand-in for Mintegral's MBRewardVideoActivity (the full-screen ad's activity, matched by name): only what this SDK calls.
package com.mbridge.msdk.reward.player;

import android.app.Activity;

public class MBRewardVideoActivity extends Activity {
}
