// Stand-in for Vungle's VungleActivity (the full-screen ad's activity, matched by name): only what this SDK calls.
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
