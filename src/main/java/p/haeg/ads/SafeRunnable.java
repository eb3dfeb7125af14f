/*
 * Runs a wrapped task so that an Exception or OutOfMemoryError does not escape run. Any of them
 * other than IllegalStateException is reported to CrashReporter, and the task reference is dropped
 * once run ends.
 */
package p.haeg.ads;

public class SafeRunnable implements Runnable {

    public Runnable task;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }


    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception | OutOfMemoryError e) {
            try {
                // An IllegalStateException is swallowed without a report.
                if (!(e instanceof IllegalStateException)) {
                    CrashReporter.INSTANCE.report(e,
                            "saved_exception",
                            ErrorType.SDK_EXCEPTION,
                            "exception",
                            null
                    );
                }
            } finally {
                // Clears the task even if reporting itself throws.
                task = null;
            }
        } finally {
            task = null;
        }
    }

}
