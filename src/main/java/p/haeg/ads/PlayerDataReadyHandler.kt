package p.haeg.ads

/**
 * ON_AD_PLAYER_DATA_READY: the ad (or its activity) now holds its player, so muting starts.
 */
internal class PlayerDataReadyHandler(private val tracker: AutoPlaySoundTracker) : (Any?) -> Unit {
    override fun invoke(ad: Any?) {
        // A null ad is ignored, so only non-null ads reach the tracker.
        ad?.let { tracker.attachPlayer(it) }
    }
}
