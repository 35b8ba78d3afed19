/*
 * Passes a delay given in milliseconds to a TaskExecutor's schedule, using TimeUnit.MILLISECONDS.
 */
package io.bidmachine.rendering.utils.taskmanager;

import java.util.concurrent.TimeUnit;

public abstract class ExecutorHelper {

    public static void scheduleOn(TaskExecutor taskExecutor, Runnable runnable, long delay) {
        taskExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
