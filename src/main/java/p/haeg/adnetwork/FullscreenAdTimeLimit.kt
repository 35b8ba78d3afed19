/*
 * Enforces a publisher-set time limit on a fullscreen ad. Display events for an activity or dialog
 * start a coroutine timer; when the configured seconds have elapsed, the ad is handed to
 * CloseFullscreenAd unless the revenue tracker reports its high-CPM limit exceeded. Close and
 * block events cancel the timer. Time spent before a lifecycle-driven cancellation is carried
 * over, so a resumed ad only waits for the rest. Two shared flows, one fed by
 * foreground-activity-stopped events and one by ad close, are combined to record a success or
 * failure status once the activity listener marks the timer run completed.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Application
import android.app.Dialog
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * eventBus and foregroundClosableProvider are vars only so releaseResources can drop them;
 * scheduleExpiry passes their current values to CloseFullscreenAd.
 */
internal abstract class FullscreenAdTimeLimit(
    private var eventBus: EventBus?,
    private val scope: CoroutineScope,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>,
    private var foregroundClosableProvider: (() -> Any?)?,
) : OneShotCallbackTask(), EventsDataProvider {

    private var dialogRef: WeakReference<Dialog>? = null

    private var timeLimitJob: Job? = null
    /**
     * Milliseconds used by earlier cancelled timer runs. Each restart subtracts it from the full
     * limit: with a 30 s timeout cancelled after 12,000 ms, the next run waits 18,000 ms. No shown
     * code resets it.
     */
    private var spentMillis: Long = 0L

    /**
     * Limit in seconds, converted with TimeUnit.SECONDS; any value of zero or below means
     * startTimeLimit starts no timer.
     */
    @Volatile
    private var publisherTimeout: Long = 0L

    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    override val eventsData: MutableList<EventBusParams<*>> = mutableListOf()

    private var adState: BlockListSettings

    private var foregroundJob: Job? = null
    private var closeJob: Job? = null
    private var displayJob: Job? = null
    private var activityRef: WeakReference<Activity>? = null

    private var adApi: CloseFullscreenAd<Long>? = null
    private var revenueTracker: RevenueTracker? = null

    /**
     * Set only by activityListener.setActivity; until then the combine collector in
     * onAdDisplayActivity records no status.
     */
    private val completed = AtomicBoolean(false)

    /**
     * Neither flow has replay or a buffer, so values emitted before displayJob starts collecting
     * are not kept, and combine emits nothing until both flows have emitted at least once.
     */
    private val madeForeground = MutableSharedFlow<Boolean>()
    private val dialogClosedFlow = MutableSharedFlow<Boolean>()

    init {
        adState = AHConfig.blockListConfig
    }

    /**
     * Returns null, without calling super, when the metrics tracker rejects this format and
     * network pair; the revenue tracker is created only for an accepted task.
     */
    override fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        if (!MibeFenInternal.metricsTracker.isEligible(adFormat, adNetwork)) return null

        super.create(onDoneCallback)
        revenueTracker = RevenueTracker(eventBus, adFormat, mediation, adNetwork)
        return this
    }

    /**
     * Each entry pairs a lifecycle event with the handler below that should run for it.
     */
    override fun fillEventsData() {
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED,
                ::onAdDisplayActivity
            )
        )
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED,
                ::onAdDisplayDialog
            )
        )
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_CLOSED,
                ::onAdClosed
            )
        )
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_BLOCKED,
                ::onAdBlocked
            )
        )
    }

    /**
     * stop() cancels with no cause, so the timer's completion handler still treats this as a
     * finish and calls finishAd.
     */
    open fun onAdBlocked(blockReasons: Array<AdBlockReason>?) {
        stop()
    }

    open fun onAdClosed(ad: Any?) {
        // Only the latest close emission is kept running; it feeds the dialogClosed side of the
        // combine in onAdDisplayActivity.
        closeJob?.cancel()
        closeJob = scope.launch {
            dialogClosedFlow.emit(true)
        }
        stop()
        finishAd()
    }

    /**
     * Cancels every job and unregisters listeners before nulling them, so no coroutine or callback
     * keeps running against a released task.
     */
    override fun releaseResources() {
        stop()
        publisherTimeout = 0
        foregroundClosableProvider = null
        lifecycleCallbacks = null
        activityRef?.clear()
        dialogRef?.clear()

        timeLimitJob?.cancel()
        timeLimitJob = null

        eventBus = null

        foregroundJob?.cancel()
        foregroundJob = null

        closeJob?.cancel()
        closeJob = null

        displayJob?.cancel()
        displayJob = null

        stopListeningForActivityStopped()

        adApi?.reset()
        adApi = null

        revenueTracker?.unregisterListener()
        revenueTracker = null
    }

    protected fun getAdNetwork() = adNetwork
    protected fun getAdState() = adState
    protected fun getMediation(): AdSdk = mediation
    protected fun getScope(): CoroutineScope = scope
    protected fun getPublisherTimeout(): Long = publisherTimeout

    private fun startTimeLimit() {
        // stop() runs first so only one timer job exists; since it cancels without a
        // ScopeCancellationException, an earlier job's completion handler calls finishAd.
        if (publisherTimeout > 0) {
            stop()
            timeLimitJob = scope.launch {
                delayWithCancellationTracking()

                // Reached only after the full remaining delay. A high-CPM incident is reported
                // instead of forcing a close, and the job then completes normally.
                if (isActive) {
                    if (revenueTracker?.isHighCpmLimitExceeded() == true) {
                        revenueTracker?.reportHighCpmIncident(publisherTimeout)
                        return@launch
                    }

                    scheduleExpiry()
                }
            }
            // Normal completion and any cancellation except ScopeCancellationException end the
            // task; the activity-stopped callback uses that exception type so a paused ad can
            // resume its timer later.
            timeLimitJob?.invokeOnCompletion { throwable ->
                if (throwable !is ScopeCancellationException) {
                    finishAd()
                }
            }
        }
    }

    open fun scheduleExpiry() {
        // Initialize only when needed
        if (adApi == null) {
            // Built once and reused on later expiries; activityListener receives its callbacks,
            // which set completed or report a missing activity.
            adApi = CloseFullscreenAd(
                eventBus = eventBus,
                coroutineScope = scope,
                classNameList = classNameList,
                eventBeforeClose = AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
                eventAfterClose = AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                closeFullscreenAdActions = activityListener,
                getForegroundClosableObject = foregroundClosableProvider
            )
        }
        adApi?.onAdClosed(publisherTimeout)
    }

    private fun stopListeningForActivityStopped() {
        // Must pass the same function reference used with collect in onAdDisplayActivity for the
        // registration to match.
        MibeFenInternal.eventBus.unregister(
            AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED,
            ::onForegroundActivityStopped
        )
    }

    protected fun setPublisherTimeout(publisherTimeout: Long) {
        this.publisherTimeout = publisherTimeout
    }

    open fun onAdDisplayActivity(activity: Activity?) {
        // If the event carries no activity, the code falls back to FieldAccessor.getActivity(),
        // (ReflectionFieldReader.resumedActivity), which may give a reference whose get() is null.
        activityRef = activity?.let { WeakReference(it) } ?: WeakReference(ReflectionFieldReader.resumedActivity)
        // Cancelling the previous collector keeps a single combine running per display.
        displayJob?.cancel()
        displayJob = scope.launch {
            combine(madeForeground, dialogClosedFlow) { isForeground, isDialogClosed ->
                isForeground to isDialogClosed
            }.collect { (isForeground, isDialogClosed) ->
                if (completed.get()) {
                    // Example: the foreground flow emits true and a close has been emitted, giving
                    // SUCCESS_TIME_LIMIT; a false foreground value gives FAILURE_TIME_LIMIT.
                    val loadingState = if (isForeground && isDialogClosed) {
                        IntegrationStatus.SUCCESS_TIME_LIMIT
                    } else IntegrationStatus.FAILURE_TIME_LIMIT

                    AdUnitRegistry.nativeAds.put(
                        adFormat,
                        loadingState
                    )

                    // Once the ad activity is seen in the foreground, further activity-stopped
                    // events no longer matter.
                    if (isForeground) {
                        stopListeningForActivityStopped()
                    }
                }
            }
        }

        MibeFenInternal.eventBus.collect(
            AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED,
            ::onForegroundActivityStopped
        )
        // An activity outside classNameList is only reported, with no lifecycle callbacks. A
        // matching one gets callbacks that pause the timer on stop and restart the remaining time
        // on resume.
        activityRef?.get()?.let { adActivity ->
            if (!ForegroundActivityManager.isAdNetworkActivity(adActivity, classNameList)) {
                val extractedActivityClassName = adActivity::class.java.name
                logLifecycleMismatch(extractedActivityClassName)
            } else {
                lifecycleCallbacks = ActivityWatcher.createAndRegisterCallbacks(
                    activity = adActivity,
                    onStoppedCallback = { stop(ScopeCancellationException()) },
                    onResumedCallback = { startTimeLimit() }
                )
            }
        }
        // Starts the timer even when no activity could be resolved or it did not match.
        startTimeLimit()
    }

    open fun onAdDisplayDialog(dialog: Dialog?) {
        // A null dialog leaves any earlier reference in place; the timer starts either way.
        dialog?.let {
            dialogRef = WeakReference(dialog)
        }
        startTimeLimit()
    }

    private fun onForegroundActivityStopped(weakRefActivity: WeakReference<Activity>?) {
        // Null or already-collected references are ignored; otherwise whether the activity belongs
        // to the ad network is emitted on its own job, replacing any earlier pending emission.
        weakRefActivity?.get()?.let { foregroundActivity ->
            foregroundJob?.cancel()
            foregroundJob = scope.launch {
                val isAdActivity = ForegroundActivityManager
                    .isAdNetworkActivity(foregroundActivity, classNameList)
                madeForeground.emit(isAdActivity)
            }
        }
    }

    private suspend fun delayWithCancellationTracking() {
        val startTime = System.currentTimeMillis()

        try {
            // Delay for remaining time (publisherTimeout - spentMillis)
            delay(TimeUnit.SECONDS.toMillis(publisherTimeout) - spentMillis)
        } catch (e: CancellationException) {
            // If canceled, add the time spent before cancellation
            val timeSpent = System.currentTimeMillis() - startTime
            // Only cancelled runs add to spentMillis; a run that completes adds nothing.
            spentMillis += timeSpent
            // Rethrowing keeps the job cancelled, so invokeOnCompletion sees the original cause.
            throw e  // Re-throw to propagate cancellation
        }
    }

    private fun finishAd() {
        finish()
    }

    private fun stop(cause: CancellationException? = null) {
        // The cause reaches the completion handler in startTimeLimit; a null cause makes it call
        // finishAd.
        timeLimitJob?.cancel(cause)
        timeLimitJob = null
    }

    private fun logLifecycleMismatch(extractedActivityClassName: String) {
        activityListener.setActivityInfo(
            mainInfo = "Different Activity for Lifecycle",
            extractedActivityClassName
        )
    }

    // **Activity Listener Implementation**
    private val activityListener = object : ActivityInfoHolder {
        // The argument is not used. The callbacks registered on the stored activity are removed
        // and the run is marked completed, which lets the status collector record a result.
        override fun setActivity(activity: WeakReference<Activity>) {
            val ref = activityRef
            ActivityWatcher.unregisterIfSupported(
                activity = ref?.get(),
                lifecycleCallback = lifecycleCallbacks
            )
            lifecycleCallbacks = null
            completed.set(true)
        }

        override fun reset() {
            ErrorReporter.report(
                ErrorCode.TL_ACTIVITY_NOT_FOUND,
                message = buildErrorMessage(
                    "Can not extract Ad Activity"
                )
            )
        }

        override fun setActivityInfo(mainInfo: String, extractedActivityClassName: String) {
            ErrorReporter.report(
                ErrorCode.TL_ACTIVITY_NOT_FOUND,
                message = buildErrorMessage(
                    mainInfo = "$mainInfo [$extractedActivityClassName]"
                )
            )
        }

        // PublisherTimeout appears in seconds; TotalDuration is spentMillis, the milliseconds used
        // by cancelled runs.
        private fun buildErrorMessage(
            mainInfo: String
        ) = buildString {
            append(mainInfo)
            append("\nForeground Activity: ")
            val foregroundActivity = ForegroundActivityManager.currentActivity
            append(foregroundActivity?.javaClass?.name)
            append("\nExpected Activities")
            append("[${classNameList.joinToString(",")}]")
            append("\nMediation ")
            append("[${mediation}]")
            append("\nAdNetwork ")
            append("[${adNetwork}]")
            append("\nAdFormat ")
            append("[${adFormat}]")
            append("\nPublisherTimeout ")
            append("[${publisherTimeout}]")
            append("\nTotalDuration ")
            append("[${spentMillis}]")
        }
    }
}
