package com.appharbr.sdk.engine;

/**
 * Why an ad was blocked or reported. Rules from the backend name a reason by its id.
 */
public enum AdBlockReason {
    /**
     * Ids are the values the backend uses and are set explicitly, not taken from ordinal.
     */
    OTHER(0),
    AUTO_REDIRECT(1),
    MALWARE(2),
    OFFENSIVE_CONTENT(3),
    MISLEADING_CONTENT(4),
    ADULT_CONTENT(5),
    BLOCKED_DOMAIN(6),
    BLOCKED_CREATIVE(7),
    HEAVY_AD(8),
    AUTO_PLAY_SOUND(9),
    APP_EXPERIENCE_FORCE_CLOSE_AD(10);

    private final int id;

    AdBlockReason(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The reason with this id, or OTHER for an id this version does not know.
     */
    public static AdBlockReason fromId(int id) {
        for (AdBlockReason reason : values()) {
            if (reason.id == id) {
                return reason;
            }
        }
        // Id 0 and an unknown id both give OTHER, so the two cannot be told apart.
        return OTHER;
    }
}
