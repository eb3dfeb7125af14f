/*
 * Three handler outcomes; all() returns a fresh array of all three.
 */
package p.haeg.ads;

public enum HandlerResult {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP;

    public static HandlerResult[] all() {
        return new HandlerResult[]{SUCCESS, FAILURE, FAILURE_AND_STOP};
    }
}
