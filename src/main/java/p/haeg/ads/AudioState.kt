package p.haeg.ads

/**
 * A player's sound before the SDK muted it.
 */
enum class AudioState {
    /**
     * The player was already silent before the SDK muted it.
     */
    Muted,
    UnMuted
}
