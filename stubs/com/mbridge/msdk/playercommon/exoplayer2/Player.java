// Stand-in for the Player of the ExoPlayer copy inside Mintegral's SDK: only what this SDK calls.
package com.mbridge.msdk.playercommon.exoplayer2;

public interface Player {

    int STATE_READY = 3;

    /** A listener with empty callbacks; subclasses override what they need. */
    class DefaultEventListener {

        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
