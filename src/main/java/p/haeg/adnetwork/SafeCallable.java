package p.haeg.adnetwork;

import androidx.annotation.NonNull;

public class SafeCallable<T> implements ExecutableCallable<T> {

	/**
	 * The task to run; execute() clears it.
	 */
	public Task<T> task;

	public SafeCallable(@NonNull Task<T> task) {
		this.task = task;
	}

	public interface Task<T> {
		T run();
	}

	/**
	 * Drops the task so that later calls return null.
	 */
	@Override
	public void cancel() {
		// Only clears the task; it does not run it.
		task = null;
	}

	/**
	 * Runs the task; failures are logged and reported, and null is returned.
	 */
	@Override
	public T call() throws Exception {
		try {
			if (task != null) {
				return task.run();
			}
		} catch (Exception | OutOfMemoryError t) {
			ErrorLogger.log(t);
			CrashReporter.INSTANCE.report(t, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
		}
		return null;
	}
}
