/*
 * Wraps a Task so that any exception or OutOfMemoryError the task raises during call is logged and
 * reported as an SDK exception instead of propagating. call always returns null. cancel drops the
 * task, so later calls do nothing.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

public class SafeTask implements ExecutableCallable<Object> {

    public SafeTask(@NonNull Task<Object> task) {
        this.task = task;
    }

    public Task<Object> task;

    @Override
    public Object call() throws Exception {
        try {
            if (task != null) {
                task.run();
            }
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.log(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }

    @Override
    public void cancel() {
        task = null;
    }

    public interface Task<T> {
        void run();
    }


}
