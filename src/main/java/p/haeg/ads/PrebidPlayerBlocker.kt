/*
 * Stops Prebid video ads playing in ExoPlayer. An AdBlockMonitor built on the event bus calls
 * startBlocking with the player data. The blocker then extracts the ExoPlayer from that data
 * asynchronously, stops it and clears its media items. It also adds a listener that repeats this
 * whenever the player reaches STATE_READY, so media prepared again is halted again. release stops
 * the monitor.
 */
package p.haeg.ads

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class PrebidPlayerBlocker(eventBus: EventBus, playerParams: PlayerParams) : PlayerExtractor(playerParams) {

    private val playerBlocker = AdBlockMonitor(eventBus, playerParams, ::startBlocking)

    fun startBlocking(playerData: Any?) {
        if (playerData == null) {
            Logger.warning("Prebid Player data is empty, can not perform blocking ov player!", true)
            return
        }
        Logger.debug("PrebidExoplayerBlocker started...", true)
        // Checked by name before the ExoPlayer class literal below is used, so an app without
        // ExoPlayer logs and returns.
        if (!CommonUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            Logger.error(
                "Class [com.google.android.exoplayer2.ExoPlayer] does not exists, can not block Prebid player, pleas check player!"
            )
            return
        }
        extractAsync(
            ExoPlayer::class.java,
            playerData
        ) { exoPlayer ->
            if (exoPlayer != null) {
                // Blocked once straight away, whatever the player's current state.
                blockPlayer(exoPlayer)
                // Checked separately because the listener interface belongs to Player.
                if (!CommonUtils.isClassAvailable("com.google.android.exoplayer2.Player")) {
                    Logger.error(
                        "Class [com.google.android.exoplayer2.Player] does not exists, so can not add listener to Prebid player!", true
                    )
                    return@extractAsync
                }
                try {
                    // The listener is never removed, so every later READY transition of this
                    // player is stopped.
                    exoPlayer.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(state: Int) {
                            super.onPlaybackStateChanged(state)
                            if (state == Player.STATE_READY) {
                                blockPlayer(exoPlayer)
                            }
                        }
                    })
                } catch (e: Exception) {
                    Logger.exception(e)
                }
            } else {
                Logger.error(
                    "Can not extract [com.google.android.exoplayer2.ExoPlayer] for Prebid, so can not block it!",
                    true
                )
            }
        }
    }

    private fun blockPlayer(exoPlayer: ExoPlayer) {
        // stop() halts playback, and clearMediaItems() drops the playlist so playback cannot
        // resume without new media.
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        Logger.debug("Blocked Prebid Exoplayer")
    }

    fun release() {
        // Only stops the monitor; listeners already added to players stay attached.
        playerBlocker.stop()
    }

}
