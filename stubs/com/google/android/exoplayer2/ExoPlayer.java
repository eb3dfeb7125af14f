// Stand-in for ExoPlayer's ExoPlayer: only what this SDK calls, as a plain player. It keeps its volume, playback state,
// playing flag, media items and listeners; a change of playback state is told to the listeners.
package com.google.android.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {

    private final List<Player.Listener> listeners = new ArrayList<>();
    private final List<String> mediaItems = new ArrayList<>();
    private final long duration;
    private float volume = 1f;
    private int playbackState = STATE_IDLE;
    private boolean playing;

    public ExoPlayer(long duration) {
        this.duration = duration;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        for (Player.Listener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sets playing whatever the state; in ExoPlayer, isPlaying also needs STATE_READY.
     */
    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
        setPlaybackState(STATE_IDLE);
    }

    public void setMediaItem(String uri) {
        mediaItems.clear();
        mediaItems.add(uri);
    }

    public int getMediaItemCount() {
        return mediaItems.size();
    }

    public void clearMediaItems() {
        mediaItems.clear();
    }
}
