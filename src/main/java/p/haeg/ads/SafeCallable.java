/*
 * Wraps a Task as a cancellable Callable. After cancel, call returns null without running the
 * task, and any Exception or OutOfMemoryError it throws is logged, reported and turned into null.
 */
package p.haeg.ads;

public class SafeCallable<T> implements CancellableCallable<T> {

    public Task<T> task;

    public SafeCallable(Task<T> task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        this.task = null;
    }

    @Override
    public T call() throws Exception {
        try {
            // Reads the field once, so the task that was checked is the one that runs even if
            // cancel clears the field meanwhile.
            Task<T> task = this.task;
            if (task != null) {
                return task.run();
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.exception(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }

    public interface Task<T> {
        public T run();
    }
}
