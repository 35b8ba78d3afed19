package p.haeg.adnetwork;

import java.util.concurrent.Callable;

/**
 * A Callable that can also be run without producing a result.
 */
public interface ExecutableCallable<T> extends Callable<T> {
    /**
     * Drops the task, so that a later call() does not run it.
     */
    void cancel();
}
