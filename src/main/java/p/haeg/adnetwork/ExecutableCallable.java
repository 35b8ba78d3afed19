package p.haeg.adnetwork;

import java.util.concurrent.Callable;

/**
 * A Callable that can also be run without producing a result.
 */
public interface ExecutableCallable<T> extends Callable<T> {
    /**
     * Runs the task without a result; call() is the result-producing path inherited from Callable.
     */
    void execute();
}
