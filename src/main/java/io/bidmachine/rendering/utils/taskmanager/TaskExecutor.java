/*
 * Contract for running tasks now, after a delay in a given unit or in milliseconds, and for
 * cancelling them.
 */
package io.bidmachine.rendering.utils.taskmanager;

import java.util.concurrent.TimeUnit;

public interface TaskExecutor {

    void schedule(Runnable task, long delay, TimeUnit timeUnit);

    void executeDelayed(Runnable task, long delay);

    void execute(Runnable task);

    void cancel(Runnable task);
}
