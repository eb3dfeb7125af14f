// Stand-in for the SimpleExoPlayer of the ExoPlayer copy inside Mintegral's SDK: only what this SDK calls.
// A plain player: it keeps its volume, state and listeners, and tells the listeners of each state change.
package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {

    private final List<Player.DefaultEventListener> listeners = new ArrayList<>();
    private final long duration;
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState;

    public SimpleExoPlayer(long duration) {
        this.duration = duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == Player.STATE_READY;
    }

    public void addListener(Player.DefaultEventListener listener) {
        listeners.add(listener);
    }

    /**
     * ExoPlayer has no such setter. This stub tells listeners even when the state is unchanged.
     */
    public void setPlaybackState(boolean playWhenReady, int playbackState) {
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        for (Player.DefaultEventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
