// Stand-in for Vungle's VungleActivity (the full-screen ad's activity, matched by name): only what this SDK calls.
// It is also a reflection target: this SDK searches it for the Advertisement it shows, which a test puts in.
package com.vungle.warren.ui;

import android.app.Activity;

import com.vungle.warren.model.Advertisement;

public class VungleActivity extends Activity {

    public Advertisement advertisement;
}
