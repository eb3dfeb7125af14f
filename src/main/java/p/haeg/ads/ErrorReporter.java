package p.haeg.ads;

/**
 * Logs a failure met while walking an object graph; the walk itself goes on.
 */
public class ErrorReporter {

    /**
     * Only logs. Nothing is rethrown, so the caller's walk continues.
     */
    public static void report(Throwable throwable) {
        Logger.exception(throwable);
    }
}
