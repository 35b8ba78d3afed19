/*
 * Finds a player object of a requested class inside an Activity, a view group or another object,
 * and hands it to a callback. extract launches a job on the params' scope that tries one lookup. A
 * player that is found is delivered on the callback dispatcher. If nothing is found, a
 * DynamicPoller repeats the lookup when polling config exists; otherwise null is delivered.
 * stopExtraction cancels the poller and the job and clears both.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerBase(
    val playerParams: PlayerParams
) : PlayerConfigHolder(playerParams) {

    private var extractJob: Job? = null

    protected var poller: DynamicPoller<*>? = null

    /**
     * An Activity is searched by class name directly. Any other object is cast to ViewGroup, which
     * gives null when it is not one, and its tree is searched.
     */
    protected fun <T> findView(extract: Class<T>, fromObject: Any): View? {
        return try {
            when (fromObject) {
                is Activity -> ViewFinder.findViewByClassName(fromObject, arrayOf(extract.name))
                else -> {
                    val viewGroup = fromObject as? ViewGroup
                    ViewFinder.findViewByClassNameInTree(viewGroup, arrayOf(extract.name))
                }
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine is not logged and turned into
            // a null result.
            if (t is CancellationException) throw t
            ErrorLogger.log(t)
            null
        }
    }

    private suspend fun invokeCallback(player: Any?, callback: (Any?) -> Unit) {
        withContext(playerParams.callbackDispatcher) {
            // The check after the dispatcher switch keeps a job cancelled during the switch from
            // running the callback.
            ensureActive()
            callback(player)
        }
    }

    private suspend fun invokeCallbackIfNotNull(player: Any?, callback: (Any?) -> Unit): Boolean {
        if (player != null) {
            invokeCallback(player, callback)
            return true
        }
        return false
    }

    /**
     * This is true only for a ViewGroup subtype sought in a searchable source. For example,
     * FrameLayout from an Activity gives true, while FrameLayout from a String gives false.
     */
    protected fun <T> isViewGroupTarget(extract: Class<T>, fromObject: Any): Boolean {
        return ViewGroup::class.java.isAssignableFrom(extract) &&
                (fromObject is Activity || fromObject is ViewGroup)
    }

    // Hook for a found player; no checks are performed on it.
    protected fun <T> checkPlayer(player: Any?, extract: Class<T>) {
        player?.let { }
    }

    protected fun <T> lookupPlayer(extract: Class<T>, fromObject: Any): T? {
        return ReflectionHelper.extract(playerParams.reflectionId, extract, fromObject, config.md)
    }

    internal fun <T> extractPlayer(extract: Class<T>, fromObject: Any): T? {
        return try {
            // The view search runs first, and reflection is used when no view is found.
            if (isViewGroupTarget(extract, fromObject)) {
                (findView(extract, fromObject) as? T)
                    ?: lookupPlayer(extract, fromObject)
            } else {
                lookupPlayer(extract, fromObject)
            }
        } catch (e: Exception) {
            // Only Exception is caught, so Errors still propagate.
            ErrorLogger.log(e)
            null
        }
    }

    private fun <T> startPolling(
        scope: CoroutineScope,
        dynamicPollerParams: PollerConfig,
        extract: Class<T>,
        fromObject: Any,
        callback: (Any?) -> Unit
    ) {
        scope.ensureActive()
        poller = DynamicPoller.create(
            dynamicPollerParams,
            {
                // The poller stops itself once the scope is inactive, and the next line then
                // throws CancellationException.
                if (!scope.isActive) poller?.cancelPolling()
                scope.ensureActive()
                extractPlayer(extract, fromObject)
            },
            {
                scope.ensureActive()
                callback(it)
            }
        )
    }

    internal fun <T> extract(
        extract: Class<T>,
        fromObject: Any,
        found: (T?) -> Unit
    ) {
        // extract.cast passes null through but throws if the value is not a T.
        val callback: (Any?) -> Unit = { found(extract.cast(it)) }
        extractJob = playerParams.coroutineScope.launch {
            ensureActive()
            val player = extractPlayer(extract, fromObject)
            ensureActive()
            checkPlayer(player, extract)
            // A player that is found is delivered once, and polling starts only when the first
            // lookup returns null.
            if (!invokeCallbackIfNotNull(player, callback)) {
                playerParams.dynamicPollerParams?.let {
                    startPolling(playerParams.coroutineScope, it, extract, fromObject, callback)
                } ?: run {
                    // Without polling config, the callback receives null exactly once.
                    invokeCallback(null, callback)
                }
            }
        }
    }

    internal fun stopExtraction() {
        poller?.cancelPolling()
        poller = null
        extractJob?.cancel()
        extractJob = null
    }

}
