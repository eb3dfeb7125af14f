// Stand-in for Pangle's TTFullScreenVideoActivity (a full-screen ad's activity, matched by name): only what this SDK calls.
// It is also a reflection target: this SDK searches it for the player of the ad's video, which the stand-in holds as given.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

import com.google.android.exoplayer2.ExoPlayer;

public class TTFullScreenVideoActivity extends Activity {

    private ExoPlayer player;

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }
}
