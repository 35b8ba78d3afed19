/*
 * Detects stalls of an app that is in the foreground and reports them as SDK or app ANRs. On
 * Android R and later, classifyAnr is handed to a foreground executor. On older versions, a
 * main-thread poster delivers AnrError values, and their cause's stack trace is classified. Dumps
 * whose header shows a runnable state are dropped, and the rest are reported with the current ad
 * references prepended.
 */
package p.haeg.adnetwork

import android.os.Build
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import kotlinx.coroutines.CoroutineDispatcher

internal fun registerAnrListener(taskDispatcher: CoroutineDispatcher) {
    try {
        MibeFen.getContext()?.let { context ->
            if (ForegroundActivityManager.isAppInForeground()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ForegroundExecutor.execute(context, taskDispatcher, ::classifyAnr)
                } else {
                    MainThreadPoster.start(::reportThrowable)
                }
            }
        }
    } catch (e: Exception) {
        // Registration failures are only logged, so they never reach the caller.
        ErrorLogger.log(e)
    }
}

internal fun reportThrowable(error: AnrError) {
    error.cause?.let { cause ->
        ClassAvailability.stackTraceOf(cause)?.let { classifyAnr(it) }
    }
}

private fun classifyAnr(data: String, tag: String = "ANR") {
    // Splits only at the first closing parenthesis. For example, "main (state = RUNNABLE) at x"
    // gives the header "main (state = RUNNABLE", so nothing is reported.
    Regex("\\)").split(data, 2).let { list ->
        if (list.size > 1 && !list[0].contains("state = RUNNABLE") && !list[0].contains("tid=1 Runnable")) {
            val content = StringBuilder().apply {
                append(
                    if (MibeFenInternal.adQualityManager.isMediationIntegrated()) {
                        MibeFenInternal.adQualityManager.directMediationAdReferences.toString()
                    } else {
                        MibeFenInternal.adStore.toString()
                    }
                )
                append("\n")
                append("\n")
                append(data)
            }.toString()
            // The text after the first parenthesis decides attribution: an SDK package name there
            // makes it an SDK ANR.
            if (list[1].contains("p.haeg.adnetwork") || list[1].contains("com.mibefen")) {
                ErrorReporter.report(ErrorCode.SDK_ANR, tag, content)
            } else {
                ErrorReporter.report(ErrorCode.APP_ANR, tag, content)
            }
        }
    }
}
