/*
 * Posts work to a Handler on the given looper, wrapping each Runnable in SafeRunnable. A failure
 * while posting becomes a false return instead of a throw.
 */
package p.haeg.ads;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler2 {

    public final Handler handler;

    public SafeHandler2(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * An Exception is logged and sent to CrashReporter as SDK_EXCEPTION. NoClassDefFoundError and
     * OutOfMemoryError are only logged, and any other Error propagates.
     */
    public boolean post(Runnable r) {
        try {
            return handler.post(new SafeRunnable(r));
        } catch (Exception e) {
            Logger.ignoreException(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            return false;
        } catch (NoClassDefFoundError | OutOfMemoryError ignore) {
            Logger.ignoreThrowable(ignore);
            return false;
        }
    }

    public boolean postDelayed(Runnable r, long millis) {
        try {
            return handler.postDelayed(new SafeRunnable(r), millis);
        } catch (Exception e) {
            Logger.ignoreException(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            return false;
        } catch (NoClassDefFoundError | OutOfMemoryError ignore) {
            Logger.ignoreThrowable(ignore);
            return false;
        }
    }

}
