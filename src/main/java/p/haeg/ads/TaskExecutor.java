package p.haeg.ads;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shared entry point for running work: runnables go to the main thread, tasks and callables to
 * the runner's thread pool, delayed tasks to its scheduled pool.
 */
public class TaskExecutor {

    public static TaskExecutor instance;

    public final AsyncTaskRunner runner = new AsyncTaskRunner();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public AsyncTaskRunner getRunner() {
        return runner;
    }

    /**
     * Posts the runnable to the main thread.
     */
    public void execute(Runnable runnable) {
        runner.post(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        // The delay is in milliseconds; the runnable then runs on the main thread.
        runner.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the task on the thread pool. Callers pass a null task when there is nothing to run.
     */
    public void execute(SafeTask task) {
        if (task == null) {
            return;
        }
        // There is no callback, so the task's result goes nowhere.
        runner.executeOnPool(task, null, ExecutionSpace.BACKGROUND);
    }

    /**
     * Runs the callable on the thread pool and hands its result to the callback on the main
     * thread.
     */
    public <R> void execute(CancellableCallable<R> task, ResponseCallback<R> callback) {
        // MAIN sets where the callback runs, not where the callable runs.
        runner.executeOnPool(task, callback, ExecutionSpace.MAIN);
    }

    public ScheduledFuture<?> schedule(SafeTask task, long delay, TimeUnit timeUnit) {
        // The delay is in the given unit. The returned future can cancel the task before it
        // starts.
        return runner.schedule(task, null, delay, timeUnit, ExecutionSpace.BACKGROUND);
    }
}
