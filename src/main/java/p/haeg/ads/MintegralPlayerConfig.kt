/*
 * Mutes the ExoPlayer that Mintegral bundles inside an ad object and reports the resulting audio
 * state to a PlayerInfoListener. muteVideo first checks a global enable flag. When Mintegral's
 * player class is missing, it hands the job to ExoPlayerMuter; otherwise it extracts the player
 * asynchronously. A playing player is muted at once, and any other player is muted by a listener
 * when it reaches STATE_READY. stopMuting cancels a pending extraction.
 */
package p.haeg.ads

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

internal class MintegralPlayerConfig(
    playerParams: PlayerParams
) : PlayerExtractor(playerParams), VideoMuter {

    /**
     * The fallback muter gets a copy of the params with reflectionId set to UNCACHEABLE, and this
     * instance keeps its own params unchanged.
     */
    private fun copyPlayerParams(): PlayerParams = params.copy(reflectionId = AdObjectType.UNCACHEABLE)

    /**
     * Returns the state found before muting: UnMuted means the volume was non-zero and has just
     * been set to 0, and Muted means it was already 0.
     */
    private fun muteVolume(player: SimpleExoPlayer): AudioState {
        return if (player.volume != 0f) {
            player.volume = 0f
            Logger.ignoreFlagged("Muted Mintegral Exoplayer", true)
            AudioState.UnMuted
        } else {
            AudioState.Muted
        }
    }

    private fun notifyState(
        callback: PlayerInfoListener,
        playbackState: AudioState,
        duration: Long
    ) {
        // wasAbleToMute is always true, because muteVolume either sets the volume to 0 or finds it
        // already at 0.
        callback.onPlayerInfoChanged(
            PlayerInfo(
                initialPlaybackState = playbackState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    private fun muteWithCallback(player: SimpleExoPlayer, callback: PlayerInfoListener) {
        notifyState(callback, muteVolume(player), player.duration)
    }

    override fun muteVideo(obj: Any?, callback: PlayerInfoListener) {
        if (!ConfigEnabledChecker.isEnabled()) return

        Logger.ignoreFlagged("MintegralExoplayerMuter started...", true)

        // Without Mintegral's bundled ExoPlayer class, muting is delegated to the generic
        // ExoPlayerMuter path.
        if (!CommonUtils.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            ExoPlayerMuter(copyPlayerParams()).muteVideo(obj, callback)
            return
        }

        obj?.let {
            // When the callback gets a null player, the generic ExoPlayerMuter below handles the
            // ad object instead.
            extractAsync(SimpleExoPlayer::class.java, it) { player ->
                if (player != null) {
                    Logger.ignoreFlagged("Exoplayer for Mintegral was extracted", true)
                    if (player.isPlaying) {
                        muteWithCallback(player, callback)
                    } else {
                        // Without the Player class, no listener can be added, so a player that is
                        // not yet playing stays unmuted and the callback is never called.
                        if (!CommonUtils.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) {
                            return@extractAsync
                        } else {
                            try {
                                // This listener is never removed, so each later change into
                                // STATE_READY mutes the player again and calls the callback again.
                                player.addListener(object : Player.DefaultEventListener() {
                                    override fun onPlayerStateChanged(
                                        playWhenReady: Boolean,
                                        playbackState: Int
                                    ) {
                                        if (playbackState == Player.STATE_READY) {
                                            muteWithCallback(player, callback)
                                        }
                                    }
                                })
                            } catch (e: Exception) {
                                Logger.ignoreException(e)
                            }
                        }
                    }
                } else {
                    ExoPlayerMuter(copyPlayerParams()).muteVideo(obj, callback)
                }
            }
        }
    }

    override fun stopMuting() {
        cancelExtraction()
    }
}
