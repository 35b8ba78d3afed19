package com.cymevia.general.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main thread.
 */
abstract class KPAsyncTask<T> {
    @Volatile
    var isCancelled = false
        private set

    abstract fun doInBackground(): T

    abstract fun onPostExecute(result: T)

    fun cancel() {
        isCancelled = true
    }

    fun execute() {
        executor.execute {
            val result = doInBackground()
            // cancel only sets the flag; once execute is called, both steps still run.
            mainHandler.post { onPostExecute(result) }
        }
    }

    companion object {
        /**
         * Daemon threads never keep the process alive; the cached pool adds threads as tasks need
         * them.
         */
        private val executor = Executors.newCachedThreadPool { r -> Thread(r, "KPAsyncTask").apply { isDaemon = true } }
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    }
}
