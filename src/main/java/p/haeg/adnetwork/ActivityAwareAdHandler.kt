package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference

/**
 * Base class for ad adapters that handle the Activity-aware ad display flow.
 *
 * Implements common logic for detecting the ad's Activity in the foreground,
 * observing foreground changes, and cleanup.
 *
 * @param classNames List of class names expected to appear when ad screen is shown.
 */
abstract class ActivityAwareAdHandler(
    private val classNames: List<String>?,
    var eventBus : EventBus?
) : AdDisplayHandler {

    var containerRef: WeakReference<Any>? = null
    private var activityRef: WeakReference<Activity>? = null
    private var ready: Boolean = false

    override fun isAdAllowed(extraData: AdParams?): Boolean {
        return false
    }

    override fun isActive(): Boolean = true

    override fun getState(): CreativeType3 = CreativeType3.UNKNOWN

    override fun getViewGroup(): ViewGroup? = containerRef?.get() as? ViewGroup

    /**
     * Checks whether the ad's Activity is in the foreground and, if it isn't,
     * listens for foreground activity changes on the event bus.
     */
    override fun observeForegroundActivity() {
        // First, check if the current activity is already the expected ad activity
        if (activityRef?.get() == null) {
            activityRef = WeakReference(ForegroundActivityManager.currentActivity)
        }
        // Returns early when the Activity already in the foreground is the ad's own, so no
        // listener is registered.
        if (handleForegroundActivity(activityRef)) return

        // If not, start listening for future activity switches
        activityRef = WeakReference(ForegroundActivityManager.currentActivity)
        if (!handleForegroundActivity(activityRef)) {
            // Registers the global bus, not the instance eventBus, which release() nulls;
            // unregisterForegroundListener uses the same bus.
            MibeFenInternal.eventBus.collect(
                AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                this::onForegroundActivityChanged
            )
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        activity?.let {
            activityRef = WeakReference(it)
            // Re-checks on resume only after a blocking notification has finished, so a resumed ad
            // screen is detected again.
            if (ready) {
                observeForegroundActivity()
            }
        }
    }

    fun getActivity(): Activity? = activityRef?.get()

    open fun getContainer(): Any? = containerRef?.get()

    override fun release() {
        unregisterForegroundListener()
        (containerRef?.get() as? ViewGroup)?.setOnHierarchyChangeListener(null)
        containerRef?.clear()
        activityRef?.clear()
        activityRef = null
        ready = false
        // Nulling eventBus makes later notifyBeforeBlocking calls and pending post callbacks do
        // nothing.
        eventBus = null
    }

    override fun hasCleanup(): Boolean {
        return true
    }

    /**
     * Checks whether the provided foreground activity matches the ad-related activity.
     * If matched, stops listening and notifies the event bus.
     */
    fun handleForegroundActivity(activityWeakReference: WeakReference<Activity>?): Boolean {
        // A null or collected reference counts as no match, so the caller keeps or starts
        // listening.
        val currentActivity = activityWeakReference?.get() ?: return false
        if (ForegroundActivityManager.isAdNetworkActivity(currentActivity, classNames)) {
            // Unregisters before notifying so a further foreground change cannot report the same
            // ad screen twice.
            unregisterForegroundListener()
            notifyBeforeBlocking(currentActivity)
            return true
        }
        return false
    }

    fun unregisterForegroundListener() {
        MibeFenInternal.eventBus.unregister(
            AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            this::onForegroundActivityChanged
        )
    }

    private fun onForegroundActivityChanged(reference: WeakReference<Activity>?) {
        // Stops listening once the ad's Activity is found; other changes keep the listener
        // registered.
        activityRef = reference
        handleForegroundActivity(reference)
    }

    fun notifyBeforeBlocking(activity: Activity) {
        eventBus?.post(AdLifecycleEvent.BEFORE_AD_BLOCKING_ON_DISPLAY, activity) {
            (ClassAvailability.runSafely(activityRef, SafeTask {
                eventBus?.post(
                    AdLifecycleEvent.ON_AD_BLOCKING_ON_DISPLAY,
                    true
                )
            }, true))
            // Set inside the post callback, so onActivityResumed re-observes only after
            // BEFORE_AD_BLOCKING_ON_DISPLAY has been handled.
            ready = true
        }
    }
}
