// Stand-in for Meta Audience Network's AudienceNetworkActivity (the full-screen ad's activity, looked up by name): only what this SDK calls.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
