package p.haeg.adnetwork

/** Runs a request task on the calling thread and hands its result to the callback. */
object SyncRequestRunner {
    @JvmStatic
    fun <T> execute(task: ExecutableCallable<T>, callback: ReflectionCallback<T>) {
        // This blocks the caller. An exception from the task reaches the caller, and the callback
        // is not called.
        callback.onResult(task.call())
    }
}
