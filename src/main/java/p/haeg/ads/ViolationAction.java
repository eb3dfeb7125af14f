package p.haeg.ads;

/**
 * Five violation outcomes with no fields; only their names and order tell them apart.
 */
public enum ViolationAction {
    VERIFIED,
    BLOCK_ONLY,
    REPORT_ONLY,
    BLOCK_AND_SEND,
    REPORT_AND_SEND;

    ViolationAction() {
    }
}
