package p.haeg.ads;

/**
 * Where a result or message is delivered: the main looper, or the looper of the thread that built
 * the handler.
 */
public enum ExecutionSpace {
    MAIN,
    /**
     * Delivery on the looper of the thread that built the handler, not on a new thread.
     */
    BACKGROUND
}
