package p.haeg.ads;

import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A utility class for executing different types of asynchronous tasks such as callable and runnable tasks,
 * and scheduling them for future or repeated execution.
 * Uses ThreadPoolExecutor for callable and runnable tasks, and ScheduledExecutorService for repeating/delayed tasks
 */
public class AsyncTaskRunner {
    /**
     * Callbacks for ExecutionSpace.MAIN are posted here, so they always run on the UI thread.
     */
    public final SafeHandler2 mainHandler = new SafeHandler2(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that builds this runner; Looper.myLooper() is null on a
     * thread without a looper, so BACKGROUND delivery depends on where the constructor runs.
     */
    public final SafeHandler2 backgroundHandler = new SafeHandler2(Looper.myLooper());

    public final ThreadPoolExecutor threadPool;
    public final ScheduledExecutorService scheduledExecutor;

    /**
     * Create a new AsyncTaskRunner instance with default parameters.
     * Default parameters: corePoolSize = 10, maximumPoolSize = 20, allowCoreThreadTimeOut = true, scheduledCorePoolSize = 10
     */
    public AsyncTaskRunner() {
        this(10, 20, true, 10);
    }

    /**
     * Create a new AsyncTaskRunner instance with specified parameters.
     *
     * @param corePoolSize         the number of threads to keep in the pool, even if they are idle
     * @param maximumPoolSize      the maximum number of threads to allow in the pool
     * @param allowCoreThreadTimeOut if true, idle threads above the core size are kept for one second, otherwise for zero seconds
     * @param scheduledCorePoolSize the number of threads to keep in the scheduled executor pool, even if they are idle
     */
    public AsyncTaskRunner(int corePoolSize, int maximumPoolSize, boolean allowCoreThreadTimeOut, int scheduledCorePoolSize) {
        // The work queue is an unbounded LinkedBlockingQueue, so the pool never grows past
        // corePoolSize; maximumPoolSize has no effect and extra tasks wait in the queue.
        threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, allowCoreThreadTimeOut ? 1 : 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Delayed and repeating tasks run on this separate pool, so they do not compete with
        // executeOnPool work.
        scheduledExecutor = Executors.newScheduledThreadPool(scheduledCorePoolSize);
    }

    /**
     * Execute a callable task asynchronously on a thread from the thread pool.
     *
     * @param task     the callable task to execute
     * @param callback the callback to invoke with the task's result
     */
    public <R> void executeOnPool(CancellableCallable<R> task, ResponseCallback<R> callback, ExecutionSpace callbackExecutionSpace) {
        threadPool.execute(() -> {
            R result = null;
            try {
                // callSync logs and rethrows exceptions, and returns null on OutOfMemoryError, so
                // the catch below only reports exceptions.
                result = callSync(task, null);
            } catch (Exception | OutOfMemoryError e) {
                var ex = e;
                CrashReporter.INSTANCE.report(ex, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            }
            // Runs even after a failure, so the callback always fires, with a null result when the
            // task threw.
            deliverResult(callback, result, callbackExecutionSpace);
        });
    }

    /**
     * Execute a callable task asynchronously on the main thread.
     *
     * @param task     the callable task to execute
     * @param callback the callback to invoke with the task's result
     */
    public <R> void executeOnMain(CancellableCallable<R> task, ResponseCallback<R> callback, ExecutionSpace callbackExecutionSpace) {
        mainHandler.post(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception | OutOfMemoryError e) {
                var ex = e;
                Logger.logException(ex);
                CrashReporter.INSTANCE.report(ex, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            } finally {
                // cancel runs whether call succeeded or threw, before the result is delivered.
                task.cancel();
            }
            deliverResult(callback, result, callbackExecutionSpace);
        });
    }

    /**
     * Executes a callable task synchronously on the current thread.
     *
     * @param <R>      the type of the result returned by the task
     * @param callable the task to execute
     * @param callback the callback to invoke with the task's result
     * @return the result of the task, or null when it ran out of memory
     */
    public static <R> R callSync(CancellableCallable<R> callable, ResponseCallback<R> callback) throws Exception {
        R result = null;
        try {
            result = callable.call();
            if (callback != null) {
                // The callback runs on the calling thread before cancel, and an exception it
                // throws is logged and rethrown like one from the task.
                callback.onResponse(result);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            // Rethrown so the caller decides how to report; an OutOfMemoryError is swallowed
            // instead and gives null.
            throw ex;
         } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
         } finally {
            callable.cancel();
        }
        return result;
    }

    /**
     * Schedule a callable task for execution after a delay, scheduling it again after each run when repeated.
     *
     * @param task      the callable task to execute
     * @param callback  the callback to invoke with the task's result
     * @param delay     the delay before each execution
     * @param timeUnit  the time unit of the delay
     * @param isRepeated whether the task should be repeated after its first execution
     */
    public <R> void scheduleRepeating(CancellableCallable<R> task, ResponseCallback<R> callback, long delay, TimeUnit timeUnit, boolean isRepeated, ExecutionSpace callbackExecutionSpace) {
        try {
            // Each run schedules the next one only after it finishes, so the gap is delay plus run
            // time, not a fixed rate, and no Future is kept to stop the chain.
            scheduledExecutor.schedule(() -> {
                R result = null;
                try {
                    result = task.call();
                } catch (Exception | OutOfMemoryError e) {
                    var ex = e;
                    CrashReporter.INSTANCE.report(ex, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
                    Logger.logException(ex);
                }

                deliverResult(callback, result, callbackExecutionSpace);

                if (isRepeated) {
                    // Later runs deliver on the same space the first call asked for.
                    scheduleRepeating(task, callback, delay, timeUnit, true, callbackExecutionSpace);
                }
            }, delay, timeUnit);
        } catch (Exception ex) {
            Logger.logException(ex);
            CrashReporter.INSTANCE.report(ex, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * Schedule a callable task for execution after a delay, and return its Future object.
     *
     * @param task     the callable task to execute
     * @param callback the callback to invoke with the task's result
     * @param delay    the delay before the task is executed
     * @param timeUnit the time unit of the delay
     * @return the Future object representing the scheduled task
     */
    public <R> ScheduledFuture<?> schedule(CancellableCallable<R> task, ResponseCallback<R> callback, long delay, TimeUnit timeUnit, ExecutionSpace callbackExecutionSpace) {
        return scheduledExecutor.schedule(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
                Logger.logException(e);
            } catch (OutOfMemoryError e){
                Logger.logException(e);
            }
            deliverResult(callback, result, callbackExecutionSpace);
        }, delay, timeUnit);
    }

    /**
     * Delivers the result of a task to the given callback, if it's not null.
     *
     * @param <R>      the type of the result returned by the task
     * @param callback the callback to invoke with the task's result
     * @param result   the result of the task
     */
    public final <R> void deliverResult(ResponseCallback<R> callback, R result, ExecutionSpace callbackExecutionSpace) {
        if (callback == null) {
            return;
        }

        // A null callbackExecutionSpace throws NullPointerException in the switch; values other
        // than MAIN and BACKGROUND drop the result silently.
        switch (callbackExecutionSpace) {
            case MAIN:
                mainHandler.post(() -> callback.onResponse(result));
                break;
            case BACKGROUND:
                backgroundHandler.post(() -> callback.onResponse(result));
                break;
            default:
                break;
        }
    }

    /**
     * Posts a Runnable to be executed on the main thread.
     *
     * @param runnable the Runnable to be executed
     */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Posts a Runnable to be executed on the main thread after a delay.
     *
     * @param runnable     the Runnable to be executed
     * @param delayMillis  the delay before the Runnable is executed
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
