// Stand-in for Google Mobile Ads' AdActivity: only what this SDK calls (its type, checked by name and instanceof).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
