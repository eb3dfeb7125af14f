/*
 * A Handler on the main Looper for ExecutionSpace.MAIN, or otherwise on the constructing thread's
 * Looper. It catches Exception and OutOfMemoryError while dispatching, handling or sending
 * messages and reports them under saved_exception instead of letting them propagate.
 */
package p.haeg.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {
    public SafeHandler(ExecutionSpace looperType) {
        // Any space other than MAIN needs a thread that has a Looper, since Looper.myLooper
        // returns null on threads without one.
        super(looperType == ExecutionSpace.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        // Reached only after a caught failure, which callers see the same way as a message that
        // was not queued.
        return false;
    }

}
