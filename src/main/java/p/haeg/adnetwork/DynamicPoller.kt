package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A flexible poller that supports dynamic exponential-like backoff, custom condition checks,
 * retry limits, and configurable dispatchers/scopes.
 */
class DynamicPoller<T> private constructor(
    val params: PollerConfig,
) {
    private val attemptCounter = AtomicInteger(0)
    private var pollingDuration: Long = params.initialDelayMS
    private var pollingJob: Job? = null
    private var watchdogJob: Job? = null
    private var durations : DynamicPollerStats? = null
    /**
     * A null or blank key turns off reading and saving durations to SharedPrefs.
     */
    private val durationsKey = params.sharedPrefKeyForStats?.let { keyword -> "dynamic_poller_durations_$keyword" }

    companion object {

        /**
         * Helper to construct and start polling in one call.
         */
        fun <T> create(
            dynamicPollerParams: PollerConfig,
            content: () -> T?,
            callback: (T?) -> Unit
        ): DynamicPoller<T> {
            return DynamicPoller<T>(dynamicPollerParams)
                .start(
                    content = content,
                    callback = callback
                )
        }
    }

    /**
     * Cancels the polling job if it's still running.
     */
    fun cancelPolling() {
        pollingJob?.cancel()
        pollingJob = null
        cancelWatchdog()
    }

    private fun cancelWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = null
    }

    private fun hasReachedLimit() : Boolean {
        // A maxIteration of zero or below gives an empty range, so no iteration limit applies;
        // otherwise the loop stops once attempts reach maxIteration.
        return params.maxIteration in 1..attemptCounter.get()
    }

    private fun startWatchdog() {
        // Always kill the polling job after a certain time
        watchdogJob = params.coroutineScope.launch {
            // Fires just after the withTimeoutOrNull limit, as a second stop if the timeout does
            // not end the polling job on its own.
            delay(params.maxDurationMS + 2)
            pollingJob?.cancel()
        }
    }

    private fun loadDuration() : Long {
        val key = durationsKey?.takeIf {
            it.isNotBlank()
        } ?: return pollingDuration
        val content = SharedPrefs.getInstance().getString(key, null)
        durations = content?.let {
            Gson().fromJson(content, DynamicPollerStats::class.java)
        }
        // The stored estimate replaces the initial delay; with no stored stats a fresh object is
        // kept so saveDuration has something to add to.
        return durations?.getEstimatedDuration(pollingDuration) ?: run {
            durations = DynamicPollerStats()
            pollingDuration
        }
    }

    /**
     * This function:
     *  1) Repeatedly calls [content] until it matches expected one of type T
     * (or we reach max iteration, or max duration).
     *  2) The provided [callback] is invoked with the received value, or with null
     * if none was received.
     */
    fun start(
        content: () -> T?,
        callback: (T?) -> Unit,
    ): DynamicPoller<T> {
        pollingJob = params.coroutineScope.launch(params.pollerDispatcher) {

            // Capped 100 ms below maxDurationMs so the first attempt can still run before the
            // timeout; a maxDurationMs under 100 makes this cap negative, and delay treats that as
            // no wait.
            pollingDuration = loadDuration().coerceAtMost(params.maxDurationMS - 100)
            // Start polling and await result
            val (result, duration) = startPollingWithTimeoutAndMeasureDuration(content)
            // Wait here until deliverResult is done
            coroutineScope {
                // deliver the result (execute callback).
                val deliverResult = {
                    deliverResult(result, duration, callback)
                }
                // Use callbackDispatcher if different from the pollerDispatcher
                if (params.pollerDispatcher == params.callbackDispatcher) {
                    deliverResult()
                } else {
                    // The poller coroutine waits for the callback to return before cancelling and
                    // saving the duration.
                    withContext(params.callbackDispatcher) {
                        deliverResult()
                    }
                }
            }

            // Cancels the polling job itself before saving; saveDuration has no suspension point,
            // so it still runs to the end.
            cancel() // cancel this scope
            saveDuration(duration)
        }

        return this
    }

    private fun <R>recordPollingResult(result: R?, pollingDuration: Long) {
        if(result == null) {
            return
        }
    }

    private fun deliverResult(
        result: T?,
        pollingDuration: Long,
        callback: (result : T?) -> Unit,
    ) {
        recordPollingResult(result, pollingDuration)
        // Deliver the result to the callback
        callback(result)
    }

    private fun saveDuration(duration : Long) {
        if(duration < 0) {
            return
        }
        val key = durationsKey?.takeIf {
            it.isNotBlank()
        } ?: return

        // durations is set only by loadDuration, so when no key was given nothing is written.
        val stats = durations ?: return

        stats.addDuration(duration)
        val content = Gson().toJson(stats)
        SharedPrefs.getInstance().putStringAsync(key, content)
    }

    /**
     * Calculates the next polling interval, based on the current [attemptCounter].
     * If attempt is a multiple of [delayMultiplier], double the current poll duration.
     */
    private fun computeNextDelay(currentDelay: Long, delayMultiplier: Int): Long {
        // Runs after each failed attempt, so the count it keeps is the number of non-null checks
        // that missed; the first miss makes it 1.
        attemptCounter.incrementAndGet()
        // If we reach the multiple of multiplier, change the multiplier delay
        var newDelay = currentDelay
        // With delayMultiplier 3 and a 100 ms start, waits go 100, 100, 200 after attempts 1 to 3,
        // then 200, 200, 400.
        if (attemptCounter.get() % delayMultiplier == 0) {
            // A zero delay would stay zero when doubled; use the attempt count instead
            if (newDelay == 0L) return attemptCounter.get().toLong()
            newDelay *= 2L
        }
        return newDelay
    }

    private suspend fun startPollingWithTimeoutAndMeasureDuration(
        content: () -> T?,
    ): Pair<T?, Long> {
        val startTimestamp = System.currentTimeMillis()
        val result = startPollingWithTimeout(content)
        val endTimestamp = System.currentTimeMillis()
        cancelWatchdog()
        // A null result is recorded as -1 so saveDuration skips it and only successful runs feed
        // the stored estimate.
        return Pair(result, if (result == null) -1 else endTimestamp - startTimestamp)
    }

    /**
     * Starts the polling loop. Suspends until we have a result or reached one of:
     *  1) Matching result is found.
     *  2) [maxIteration] is reached.
     *  3) [maxDurationMs] is reached.
     *
     * @return The matched value of type [T] or null if none found within constraints.
     */
    private suspend fun startPollingWithTimeout(
        content: () -> T?,
    ): T? {
        // Start a coroutine that does the actual polling
        return withTimeoutOrNull(params.maxDurationMS) {

            startWatchdog()
            // The watchdog launch may not start before the timeout passes; this check returns null
            // without calling content.
            if(!isActive) {
                // We exceeded the duration while preparing the functions
                // Cancelling the coroutine job without even trying
                return@withTimeoutOrNull null
            }

            // Wait before the first attempt
            delay(pollingDuration)

            // Repeatedly call [content] until a non-null result is found
            while (true) {
                // content is called on the poller dispatcher and must not block past the timeout,
                // since a blocking call cannot be interrupted by cancellation.
                content().let {
                    if (it != null) {
                        return@withTimeoutOrNull it
                    }
                }

                // We didn't find it yet; compute the next delay and wait
                pollingDuration = computeNextDelay(
                    currentDelay = pollingDuration,
                    delayMultiplier = params.delayMultiplier
                )

                if (hasReachedLimit()) {
                    // If we have a maximum iteration constraint and have exceeded it
                    // just return null
                    break
                }

                // If we are no longer active, break out
                if (!isActive) break

                // Sleep again before next attempt
                delay(pollingDuration)
            }
            null
        }
    }

    @WorkerThread
    @Throws(IllegalStateException::class)
    fun waitHereToFinish(ignoreIfCalledFromUIThread : Boolean = true) {
        JsonUtils2.runCatchingLogged {
            if(ClassAvailability.isMainThread()) {
                if(ignoreIfCalledFromUIThread) {
                    return@runCatchingLogged
                } else {
                    // Thrown inside runCatchingLogged, so it is handed to that wrapper rather than
                    // thrown straight to the caller.
                    throw  IllegalStateException("waitHereToFinish() cannot be called from main thread as it would block the UI and cause ANR. Use a background thread instead!")
                }
            }
            runBlocking {
                // Returns at once when start was never called or polling was cancelled, since
                // pollingJob is then null.
                pollingJob?.join()
            }
        }
    }
}
