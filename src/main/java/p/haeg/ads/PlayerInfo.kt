/*
 * Carries player audio state, mute result, duration (default -1) and video URL.
 */
package p.haeg.ads

data class PlayerInfo(
    val initialPlaybackState: AudioState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1L,
    val videoUrl: String? = null

)
