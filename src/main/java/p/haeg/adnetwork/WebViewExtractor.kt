/*
 * Finds the WebView behind an ad object or activity on a background coroutine and passes it, or
 * null, to the JS wrapper on the callback dispatcher. While a job is stored, further calls only
 * record their params, and a failed run retries with the latest ones. A run searches the
 * activity's view tree first, then falls back to reflection capped at two seconds.
 * cancelExtraction drops both the job and the pending params.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class WebViewExtractor {
    @Volatile private var extractJob: Job? = null
    @Volatile private var pendingParams: ReflectionCallConfig? = null

    fun startExtraction(params: ReflectionCallConfig) {
        // An extraction is already running: keep the latest params, they are retried if it fails
        extractJob?.let {
            synchronized(it) {
                pendingParams = params
            }
            return
        }
        // Clears params left from earlier calls so that a later failure does not retry with them.
        pendingParams = null

        extractJob = params.scope.launch(params.extractorDispatcher) {
            val start = System.currentTimeMillis()

            // If from.get() returns null, that is not an Activity, so reflection runs with a null
            // instance.
            var webView: WebView? = if (params.from.get() !is Activity) {
                getWebViewWithReflectionAndTimeout(params)
            } else {
                WebUtils.findWebView((params.from.get() as Activity).window.decorView.rootView)
                    ?: getWebViewWithReflectionAndTimeout(params)
            }

            // The result callback sees every outcome, including null, before success or failure
            // handling.
            params.resultCallback?.invoke(webView)

            if (webView == null) {
                handleExtractionFailure(params, start)
            } else {
                handleExtractionSuccess(params, webView)
            }
        }
    }

    private suspend fun getWebViewWithReflectionAndTimeout(params: ReflectionCallConfig): WebView? {
        // Returns null if the reflection search takes longer than 2000 ms.
        return withTimeoutOrNull(2000L) {
            ReflectionHelper.findObject(
                reflectionId = params.reflectionId,
                resultClass = WebView::class.java,
                instance = params.from.get(),
                methodDescriptor = params.md
            )
        }
    }

    private suspend fun handleExtractionSuccess(params: ReflectionCallConfig, webView: WebView) {
        // Clearing the job first lets a later startExtraction launch a new run instead of only
        // storing params.
        extractJob = null
        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow?.onWebViewAttached(webView)
        }
    }

    private suspend fun handleExtractionFailure(params: ReflectionCallConfig, start: Long) {
        extractJob = null

        params.from.get()?.let {
            logWebViewMissing(
                from = it,
                md = params.md,
                adNetworkClass = params.adNetworkClass,
                functionName = params.functionName,
                duration = System.currentTimeMillis() - start,
            )
        }

        // Because extractJob is already null, this launches a fresh run; the null result below is
        // still delivered for this run.
        pendingParams?.let { startExtraction(it) }

        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow?.onWebViewAttached(null)
        }
    }

    fun logWebViewMissing(from: Any, md: Int, adNetworkClass: Class<*>, functionName: String, duration: Long) {
        // For an Activity this gives something like Activity[com.example.Main] followed by the
        // object's toString.
        val fromDescription = "${if (from is Activity) "Activity" else "Ad object"}[${from.javaClass.name}] [$from]"
        val msg =
            "Can not extract WebView with MD[$md] from $fromDescription for AdNetwork[${adNetworkClass.simpleName}] in $functionName and it took ${duration}ms"
        ErrorReporter.report(ErrorCode.WEBVIEW_MISSING, msg)
    }

    fun cancelExtraction() {
        extractJob?.cancel()
        extractJob = null
        pendingParams = null
    }
}
