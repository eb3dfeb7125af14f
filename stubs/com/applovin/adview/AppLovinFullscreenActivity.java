// Stand-in for AppLovin's AppLovinFullscreenActivity: only what this SDK calls (its type, checked by name and instanceof).
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
