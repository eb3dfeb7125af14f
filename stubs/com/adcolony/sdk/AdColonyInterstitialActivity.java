// Stand-in for AdColony's AdColonyInterstitialActivity (the full-screen ad's activity, matched by name): only what this SDK calls.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
