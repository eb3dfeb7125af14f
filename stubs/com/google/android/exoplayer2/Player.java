// Stand-in for ExoPlayer's Player: only what this SDK calls (the playback states and the listener).
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_READY = 3;

    interface Listener {

        default void onPlaybackStateChanged(int playbackState) {
        }
    }
}
