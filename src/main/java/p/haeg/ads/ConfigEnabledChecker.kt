package p.haeg.ads

/**
 * Whether the players of auto-playing ads are muted: the SDK config's auto-play sound feature is
 * on and the publisher enabled auto-mute. Read again on each successful init.
 */
object ConfigEnabledChecker {

    /**
     * Volatile, so a refresh on one thread is seen by readers on others.
     */
    @Volatile
    private var enabled = false

    fun refresh() {
        // A missing SDK configuration counts as disabled.
        enabled = AdNetworkManager.getInstance().getAutoPlaySoundFlag() &&
                SdkConfigHolder2.configuration?.isAutoMuteEnabled() == true
    }

    fun isEnabled(): Boolean = enabled
}
