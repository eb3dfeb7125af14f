// Stand-in for ironSource's ControllerActivity (the full-screen ad's activity, matched by name): only what this SDK calls.
package com.ironsource.sdk.controller;

import android.app.Activity;

public class ControllerActivity extends Activity {
}
