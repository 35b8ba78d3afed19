package p.haeg.adnetwork

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Runs the SDK's background tasks on a small pool and hands results back on the main thread. */
class TaskExecutor private constructor() {
    /**
     * Two threads serve every task, including repeating ones, so a long task delays the others.
     */
    private val pool: ScheduledExecutorService = Executors.newScheduledThreadPool(2)
    /**
     * The main-thread handler is created on first use.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun getExecutor(): TaskExecutor = this

    fun <T> execute(task: ExecutableCallable<T>) {
        // The result is discarded.
        pool.execute { task.call() }
    }

    fun <T> execute(task: ExecutableCallable<T>, callback: ReflectionCallback<T>?) {
        execute(task, callback, ThreadType.MAIN)
    }

    /** Runs the task in the background; the callback gets its result on the given thread. */
    fun <T> execute(task: ExecutableCallable<T>, callback: ReflectionCallback<T>?, callbackThread: ThreadType) {
        pool.execute {
            val result = task.call()
            if (callback != null) {
                // With MAIN the result is posted to the main looper; otherwise the callback runs
                // on the pool thread.
                if (callbackThread == ThreadType.MAIN) mainHandler.post { callback.onResult(result) } else callback.onResult(result)
            }
        }
    }

    /** Runs the task after the delay, again every delay when repeating; results go to the callback. */
    fun <T> schedule(task: ExecutableCallable<T>, callback: ReflectionCallback<T>?, delay: Long, unit: TimeUnit, repeating: Boolean, callbackThread: ThreadType) {
        val run = Runnable {
            val result = task.call()
            if (callback != null) {
                if (callbackThread == ThreadType.MAIN) mainHandler.post { callback.onResult(result) } else callback.onResult(result)
            }
        }
        // The fixed delay counts from the end of each run, so a slow task pushes the next one
        // later. A run that throws stops all later repeats.
        if (repeating) pool.scheduleWithFixedDelay(run, delay, delay, unit) else pool.schedule(run, delay, unit)
    }

    companion object {
        private val shared by lazy { TaskExecutor() }

        @JvmStatic
        fun getInstance(): TaskExecutor = shared

        @JvmStatic
        fun execute(runnable: Runnable) {
            shared.execute(SafeTask { runnable.run() })
        }
    }
}

/** Receives a background task's result. */
fun interface ReflectionCallback<T> {
    fun onResult(result: T?)
}
