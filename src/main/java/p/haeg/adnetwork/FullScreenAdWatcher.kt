package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference

/**
 * Detects when a full-screen ad activity becomes active.
 *
 * The watcher first checks if the ad is already displayed on an activity. If not, it registers for
 * foreground activity change events and invokes the callback once a matching activity comes to the
 * foreground, unregistering itself at that point.
 */
internal class FullScreenAdWatcher {

    private var onDisplayed: ((Any?) -> Unit)? = null
    private var adFormat: AdFormat? = null
    /**
     * Starts as an empty list but reset sets null; both make isTargetActivity false.
     */
    private var activityClassNames: List<String>? = emptyList()

    /**
     * Resets internal state and removes any registered listeners.
     */
    fun reset() {
        unregisterForegroundListener()
        activityClassNames = null
        onDisplayed = null
        adFormat = null
    }

    private fun unregisterForegroundListener() {
        MibeFenInternal.eventBus.unregister(
            AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::onForegroundActivityChanged
        )
    }

    /**
     * Prepares the watcher with the expected full-screen activities.
     */
    fun start(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onAdActivityDisplayed: ((Any?) -> Unit)?
    ) {
        this.adFormat = adFormat
        this.activityClassNames = displayActivityClassNameList
        this.onDisplayed = onAdActivityDisplayed
    }

    fun onAdViewAttached(adNetworkView: Any?) {
        // Non-full-screen formats are ignored, as is any call before start sets a format.
        if (adFormat?.isFullScreenFormat != true) return

        // Nothing is watched unless at least one expected activity class can be loaded in this
        // app.
        if (activityClassNames.containsFullScreenClass()) {
            when {
                adNetworkView is Activity && isTargetActivity(adNetworkView) -> onDisplayed?.invoke(
                    adNetworkView
                )

                else -> {
                    val activity = ForegroundActivityManager.currentActivity
                    if (isTargetActivity(activity)) {
                        onDisplayed?.invoke(activity)
                    } else {
                        checkForegroundActivity()
                    }
                }
            }
        }
    }

    private fun checkForegroundActivity() {
        // With no attached foreground activity, the callback fires at once with the top activity
        // found, which may be null or not a target.
        if (!ForegroundActivityManager.isActivityAttached()) {
            onDisplayed?.invoke(ReflectionFieldReader.resumedActivity)
        } else {
            // Otherwise waits for a matching activity; the listener stays registered until one
            // appears or reset is called.
            MibeFenInternal.eventBus.collect(
                AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                ::onForegroundActivityChanged
            )
        }
    }

    private fun onForegroundActivityChanged(weakRefActivity: WeakReference<Activity>?) {
        weakRefActivity?.get()?.let { activity ->
            if (isTargetActivity(activity = activity)) {
                // Unregisters before invoking so the callback runs at most once per match.
                unregisterForegroundListener()
                onDisplayed?.invoke(activity)
            }
        }
    }

    private fun isTargetActivity(activity: Activity?) =
        activityClassNames?.contains(activity?.javaClass?.name) == true

    internal fun List<String>?.containsFullScreenClass(): Boolean {
        if (this == null) return false
        for (className in this) {
            if (ClassAvailability.isClassAvailable(className)) {
                return true
            }
        }
        return false
    }

}
