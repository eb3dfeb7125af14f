package p.haeg.ads;

/**
 * A SafeTask is a wrapper around a {@link Task} object.
 * Any exception thrown while the task runs is logged and reported.
 */

public class SafeTask implements CancellableCallable<Object> {

	public Task<Object> task;

	/**
	 * Constructs a new SafeTask with the given task.
	 * @param task the task to be wrapped in the SafeTask.
	 */
	public SafeTask(Task<Object> task) {
		this.task = task;
	}

	/**
	 * Clears the task reference from the SafeTask.
	 */
	@Override
	public void cancel() {
		task = null;
	}

	/**
	 * Executes the task and reports any exception that occurs during its execution.
	 * @return null
	 */
	@Override
	public Object call() throws Exception {
		try {
			Task<Object> task = this.task;
			if (task != null) {
				task.run();
			}
		} catch (Exception | OutOfMemoryError e) {
			Logger.logException(e);
			CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
		}
		return null;
	}

	public interface Task<T> {
		void run();
	}

}
