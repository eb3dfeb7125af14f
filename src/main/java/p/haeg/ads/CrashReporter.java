/*
 * Records SDK and app crash stack traces in LocalStorage and sends them as error requests through
 * AdRequestHelper. Crashes whose trace passes through SDK packages are stored under
 * saved_exception_crash and all others under saved_a_crash; sendPendingCrashes later sends
 * whatever each key holds. shouldReport skips IOExceptions and repeats of a recent crash before
 * storing the trace under the error key.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AppHarbr;

import java.io.IOException;

public enum CrashReporter {
    INSTANCE;

    private static final long ONE_DAY = 86400000L;

    public final boolean isIoException(Exception ex) {
        return ex instanceof IOException;
    }

    public boolean reportCrash(Exception ex) {
        if (!isSdkCrash(ex)) {
            String crashMessage = CommonUtils.stackTraceToString(ex);
            LocalStorage.peekInstance().putString("saved_a_crash", crashMessage);
            return false;
        }
        return shouldReport(ex, "saved_exception_crash");
    }

    public void report(Throwable throwable, String error, ErrorType errorType, String event, RequestContext tempContext) {
        Exception exception = new Exception(throwable);
        report(exception, error, errorType, event, tempContext);
    }

    public void report(Exception ex, String error, ErrorType errorType, String event, RequestContext tempContext) {
        if (!shouldReport(ex, error)) {
            return;
        }
        sendReport(error, errorType, event, tempContext);
    }

    public void sendPendingCrashes(RequestContext tempContext) {
        sendReport("saved_exception_crash", ErrorType.SDK_CRASH, "crash", tempContext);
        sendReport("saved_a_crash", ErrorType.APP_CRASH, "app_crash", tempContext);
    }

    // True when the wrapped cause's stack trace passes through SDK classes, or when it cannot be told
    public final boolean isSdkCrash(Exception ex) {
        // Looks two causes deep, at ex.getCause().getCause(); when either link is missing, the
        // crash counts as an SDK crash.
        Throwable maybeExternal = ex.getCause();
        if (maybeExternal == null || maybeExternal.getCause() == null) {
            return true;
        }
        StackTraceElement[] stackTraceElements = maybeExternal.getCause().getStackTrace();
        for (StackTraceElement ste : stackTraceElements) {
            if (ste.getClassName().startsWith("p.haeg.ads") || ste.getClassName().startsWith("com.appharbr")) {
                return true;
            }
        }
        return false;
    }

    public final boolean shouldReport(Exception ex, String error) {
        if (isIoException(ex)) {
            return false;
        }
        String crashMessage = CommonUtils.stackTraceToString(ex);
        if (!isNewCrash(error, crashMessage)) {
            return false;
        }
        LocalStorage.peekInstance().putStringSync(error, crashMessage);
        return true;
    }

    // A crash matching the last stored one is reported again only after a day
    public final boolean isNewCrash(String error, String crashMessage) {
        String last = LocalStorage.peekInstance().getString(error + "_last", null);
        // Uses contains rather than equals, so a stored trace that is a substring of the new one
        // counts as the same crash. With no stored value, the crash is always new.
        if (last != null && crashMessage.contains(last)) {
            long time = LocalStorage.peekInstance().getLong(error + "_last_time", 0L);
            // ONE_DAY is 86,400,000 ms. With a last time of 1,000, a repeat at 86,401,000 is not
            // new, while one at 86,401,001 is.
            return (System.currentTimeMillis() - time > ONE_DAY);
        }
        return true;
    }

    public final void sendReport(String error, ErrorType errorType, String event, RequestContext tempContext) {
        if (AppHarbr.getContext() == null) {
            return;
        }
        String savedCrashMessage = LocalStorage.peekInstance().getString(error, null);
        // Crash types are sent only when a trace was saved under the key; other error types are
        // sent even without one.
        if (savedCrashMessage == null && (errorType == ErrorType.SDK_CRASH || errorType == ErrorType.APP_CRASH)) {
            return;
        }
        if (tempContext == null) {
            tempContext = new RequestContext("", null);
        }
        // The saved trace is cut to at most 5000 characters; a null trace stays null because
        // substring returns a null input unchanged.
        tempContext.setStackTrace(CommonUtils.substring(savedCrashMessage, 0, 5000));
        AdRequestHelper.loadAdWithCallback(error, errorType, event, "", tempContext);
    }
}
