package p.haeg.adnetwork

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.mibefen.sdk.engine.adformat.AdFormat
import java.io.ByteArrayInputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.util.zip.GZIPInputStream
import kotlin.random.Random

/**
 * Small shared helpers: which vendor classes are present, main-thread posting, safe runs, stack
 * traces, format checks and the decoding of ad markup sent compressed.
 */
object ClassAvailability {
    /**
     * This is created lazily, so the main-thread handler is made on the first post.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun isClassAvailable(className: String): Boolean = try {
        // The one-argument forName also initialises the class. Throwable is caught, so link or
        // init errors give false too.
        Class.forName(className)
        true
    } catch (e: Throwable) {
        false
    }

    /** Looks the class up without initialising it. */
    @JvmStatic
    fun isClassLoaded(className: String): Boolean =
        runCatching { Class.forName(className, false, javaClass.classLoader) }.isSuccess

    @JvmStatic
    fun isAvailable(className: String): Boolean = isClassAvailable(className)

    @JvmStatic
    fun hasClass(className: String): Boolean = isClassAvailable(className)

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun post(runnable: Runnable) {
        // This wraps the task in safeRun, so its exception is logged instead of reaching the main
        // looper.
        mainHandler.post { safeRun(runnable) }
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed({ safeRun(runnable) }, delayMillis)
    }

    /** Runs at once when already on the main thread, otherwise posts. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // On the main thread, the task runs synchronously before this returns.
        if (isMainThread()) safeRun(runnable) else post(runnable)
    }

    @JvmStatic
    fun runAsync(runnable: Runnable) {
        // The task runs on the shared executor, never on the caller's thread.
        TaskExecutor.getInstance().execute(SafeTask { runnable.run() })
    }

    @JvmStatic
    fun safeRun(runnable: Runnable) {
        // Only Exception is caught here, so Errors still propagate, unlike runIfAvailable.
        try {
            runnable.run()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /** Runs the block, logging what it throws. */
    @JvmStatic
    fun runIfAvailable(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    /** Runs the task only while the activity is alive, on the main thread when asked. */
    @JvmStatic
    fun runSafely(activityRef: WeakReference<Activity>?, task: SafeTask, onMainThread: Boolean): Boolean {
        // This returns false when the activity is gone or finishing, and true once the task has
        // run or been posted.
        val activity = activityRef?.get() ?: return false
        if (activity.isFinishing) return false
        // runOnUiThread runs at once when already on the UI thread, otherwise it posts.
        if (onMainThread) activity.runOnUiThread { task.call() } else task.call()
        return true
    }

    @JvmStatic
    fun stackTraceToString(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    @JvmStatic
    fun stackTraceOf(throwable: Throwable?): String? = throwable?.let { stackTraceToString(it) }

    @JvmStatic
    fun safeSubstring(text: String?, start: Int, end: Int): String? {
        if (text == null) return null
        // Both ends are clamped, so "hello" with start -2 and end 10 gives "hello", and start 3
        // with end 1 gives "".
        val from = start.coerceIn(0, text.length)
        return text.substring(from, end.coerceIn(from, text.length))
    }

    /**
     * A null list gives false.
     */
    @JvmStatic
    fun containsFormat(formats: List<AdFormat>?, adFormat: AdFormat): Boolean = formats?.contains(adFormat) == true

    @JvmStatic
    fun containsAdFormat(formats: List<AdFormat>?, adFormat: AdFormat): Boolean = containsFormat(formats, adFormat)

    @JvmStatic
    fun isSupportedFormat(adFormat: AdFormat?): Boolean = AdFormat.isSupported(adFormat)

    /** True with the given probability (0..1): whether this session is in the sample. */
    @JvmStatic
    fun isSampled(rate: Float): Boolean = rate > 0f && Random.nextFloat() < rate

    /** The SDK works only inside the app it was set up for. */
    @JvmStatic
    fun isEnabledFor(context: Context?, packageName: String?): Boolean =
        context != null && packageName != null && context.packageName == packageName

    @JvmStatic
    fun isApplicationForeground(context: Context?, packageName: String?): Boolean {
        // This gives false without an ActivityManager or with no process list.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.runningAppProcesses?.any {
            it.processName == packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    /** Base64 text to a string. */
    @JvmStatic
    fun decode(data: String?): String? = data?.let {
        try {
            // Bytes are read in the platform charset, UTF-8 on Android. Invalid Base64 gives null
            // without logging.
            String(Base64.decode(it, Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** Base64 of gzip data to a string. */
    @JvmStatic
    fun decompress(data: String?): String? = data?.let {
        try {
            // Bad Base64 or bad gzip data is logged and gives null.
            String(decompressGzip(Base64.decode(it, Base64.DEFAULT)))
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    @JvmStatic
    fun decompressGzip(bytes: ByteArray): ByteArray =
        GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes() }
}

/**
 * Finishes the activity on the main thread, then runs the task: there too when onMainThread, else on
 * the task executor. Nothing runs when the activity is gone or already finishing.
 */
internal fun WeakReference<Activity>.postTask(task: SafeTask, onMainThread: Boolean) {
    ClassAvailability.runOnMainThread {
        // The check runs on the main thread at run time, so an activity finished since the call is
        // skipped.
        val activity = get()?.takeUnless { it.isFinishing } ?: return@runOnMainThread
        activity.finish()
        // The activity is already finishing when the task starts. Off the main thread, the task
        // goes to the executor.
        if (onMainThread) task.call() else TaskExecutor.getInstance().execute(task)
    }
}
