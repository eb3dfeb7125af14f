/*
 * Mutes an ExoPlayer found inside a Prebid ad object and tells a listener the audio state and
 * duration. muteVideo first checks the feature flag and that ExoPlayer is on the classpath. It
 * then extracts the player asynchronously through the PlayerExtractor base. A player that is
 * already playing is handled at once; otherwise a listener waits for the ready state. stopMuting
 * cancels a pending extraction.
 */
package p.haeg.ads

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerMuter(playerParams: PlayerParams) : PlayerExtractor(playerParams),
    VideoMuter {

    override fun muteVideo(
        sdkAdObject: Any?,
        playerInfoListener: PlayerInfoListener
    ) {
        if (!ConfigEnabledChecker.isEnabled()) return
        Logger.log(
            "PrebidExoplayerMuter started...",
            true
        )
        if (!CommonUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            Logger.logError(
                "com.google.android.exoplayer2.ExoPlayer class does not exists, can not mute player, pleas check player !!!"
            )
            return
        }
        // A null ad object or a null extraction result does nothing, and the listener gets no
        // report.
        sdkAdObject?.let {
            extractAsync(ExoPlayer::class.java, it) { player ->
                player?.let {
                    Logger.log(
                        "Exoplayer for Prebid was extracted",
                        true
                    )
                    // A player that is already playing may not pass through STATE_READY again, so
                    // it is muted and reported here right away.
                    if (player.isPlaying) {
                        reportPlayback(
                            player,
                            playerInfoListener
                        )
                    } else {
                        if (!CommonUtils.isClassAvailable("com.google.android.exoplayer2.Player")) {
                            return@extractAsync
                        }
                        try {
                            // The listener is never removed. Each later return to STATE_READY, for
                            // example after buffering, mutes and reports again. stopMuting cancels
                            // only the extraction and does not detach this listener.
                            player.addListener(object : Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    super.onPlaybackStateChanged(playbackState)
                                    if (playbackState == Player.STATE_READY) {
                                        reportPlayback(
                                            player,
                                            playerInfoListener
                                        )
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            Logger.logException(e)
                        }
                    }
                }
            }
        }
    }

    private fun reportPlayback(
        player: ExoPlayer,
        playerInfoListener: PlayerInfoListener
    ) {
        val audioState = muteAndGetState(player)
        // player.duration is read at report time and may be C.TIME_UNSET while the media length is
        // still unknown.
        sendPlaybackState(
            playerInfoListener,
            audioState,
            player.duration
        )
    }

    /**
     * Reports the state from before muting. Volume 0.5 is set to 0 and yields UnMuted. Volume
     * already at 0 yields Muted and changes nothing.
     */
    private fun muteAndGetState(player: ExoPlayer): AudioState {
        return if (player.volume != 0f) {
            player.volume = 0f
            Logger.log(
                "Muted Prebid Exoplayer",
                true
            )
            AudioState.UnMuted
        } else {
            AudioState.Muted
        }
    }

    private fun sendPlaybackState(
        playerInfoListener: PlayerInfoListener,
        audioState: AudioState,
        duration: Long
    ) {
        playerInfoListener.onPlayerInfoChanged(
            PlayerInfo(
                audioState,
                true,
                duration,
            )
        )
    }

    override fun stopMuting() {
        cancelExtraction()
    }
}
