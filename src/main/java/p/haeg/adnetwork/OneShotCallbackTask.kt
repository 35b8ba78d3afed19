package p.haeg.adnetwork

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A base class to manage a one-shot callback execution.
 *
 * Supports setting a callback, and executing it once upon completion of a task.
 */
abstract class OneShotCallbackTask {

    // Callback that will be invoked when the task is finished.
    private var onDoneCallback: (() -> Unit)? = null

    // Atomic flag to ensure the callback is only called once.
    private val finished = AtomicBoolean(false)

    /**
     * Sets the callback to be invoked when the task is finished.
     *
     * This method can be used to configure the behavior that should occur upon task completion.
     *
     * @param onDoneCallback The action to be invoked.
     * @return The instance of the implementing class to support a fluent / chainable API.
     */
    open fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        // Store the provided callback.
        this.onDoneCallback = onDoneCallback

        // Return the instance of the implementing class.
        return this
    }

    /**
     * Marks the task as finished and invokes the associated callback, if it hasn't been invoked before.
     *
     * Uses the finished flag so that the callback is executed only once.
     */
    fun finish() {
        // Check if the callback is set and ensure it hasn't been invoked before.
        if (onDoneCallback != null && !finished.get()) {
            // Atomically set the finished flag to true.
            finished.set(true)
            // Invoke the callback action.
            onDoneCallback?.invoke()
        }
    }

    /**
     * Abstract method to mandate implementing classes provide a mechanism to release any resources they utilize.
     */
    abstract fun releaseResources()
}
