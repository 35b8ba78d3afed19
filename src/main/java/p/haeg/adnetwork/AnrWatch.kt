package p.haeg.adnetwork

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/** An ANR seen by the main-thread watchdog; its cause carries the main thread's stack. */
class AnrError(cause: Throwable?) : Error("Application Not Responding", cause)

/** From Android R on: hands the trace of the app's last exit, if that was an ANR, to the callback. */
object ForegroundExecutor {
    @RequiresApi(Build.VERSION_CODES.R)
    fun execute(context: Context, dispatcher: CoroutineDispatcher, onTrace: (String) -> Unit) {
        CoroutineScopes.lazyScope.launch(dispatcher) {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return@launch
            // Pid 0 means any process, and max 1 keeps only the latest exit. An earlier ANR behind
            // a later exit is not seen.
            val exit = manager.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull() ?: return@launch
            if (exit.reason == ApplicationExitInfo.REASON_ANR) {
                // The trace stream can be null; use closes the reader after reading.
                exit.traceInputStream?.bufferedReader()?.use { onTrace(it.readText()) }
            }
        }
    }
}

/** Before Android R: a watchdog that reports when the main thread does not answer within 5 s. */
object MainThreadPoster {
    private const val TIMEOUT_MS = 5000L
    @Volatile
    private var watchdog: Thread? = null

    fun start(onAnr: (AnrError) -> Unit) {
        // A second call returns once a watchdog is set.
        if (watchdog != null) return
        val handler = Handler(Looper.getMainLooper())
        watchdog = Thread {
            while (true) {
                // A new flag each round, so a late answer to the previous post cannot count for
                // this round.
                val answered = java.util.concurrent.atomic.AtomicBoolean(false)
                handler.post { answered.set(true) }
                try {
                    Thread.sleep(TIMEOUT_MS)
                } catch (e: InterruptedException) {
                    return@Thread
                }
                if (!answered.get()) {
                    val main = Looper.getMainLooper().thread
                    // While the main thread stays blocked, an error is reported every 5 s round.
                    onAnr(AnrError(Throwable(main.name).apply { stackTrace = main.stackTrace }))
                }
            }
        }.apply {
            // A daemon thread does not keep the process alive; an interrupt ends the loop.
            isDaemon = true
            start()
        }
    }
}
