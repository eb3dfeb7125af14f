/*
 * Uncaught-exception handler that notifies a listener of the crash and then passes the exception
 * to the handler that was the default when this one was created.
 */
package p.haeg.ads;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final CrashListener listener;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(CrashListener listener) {
        this.listener = listener;
        // Captured at construction, so this handler must be created before it is installed as the
        // default; otherwise it would chain to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        this.listener.onCrash(throwable);
        // The listener runs first, then the previous handler keeps its usual crash handling.
        defaultHandler.uncaughtException(thread, throwable);
    }

    public interface CrashListener {

        void onRecover();

        void onCrash(Throwable throwable);

    }
}
