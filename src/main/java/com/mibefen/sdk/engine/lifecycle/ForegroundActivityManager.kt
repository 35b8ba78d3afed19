/*
 * Tracks whether the app is in the foreground and which activity is currently resumed, and posts
 * each change to `MibeFenInternal.eventBus`. `start()` opens a session and, when a resumed
 * activity can be read through `ReflectionFieldReader`, hooks activity lifecycle callbacks, a
 * process lifecycle observer and component callbacks. Activity start and stop counts drive
 * `onForeground`/`onBackground`. Both are guarded by `appInForeground`, so each transition posts
 * once and resumes or pauses the session once. State is shared through atomics and a weak
 * reference to the current activity.
 */
package com.mibefen.sdk.engine.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import p.haeg.adnetwork.AbnormalAdManager
import p.haeg.adnetwork.AdLifecycleEvent
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.CoroutineScopes
import p.haeg.adnetwork.ReflectionFieldReader
import p.haeg.adnetwork.SessionTracker
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object ForegroundActivityManager {
    /**
     * While no activity is attached, each read tries to attach the reflected resumed activity.
     * When the weak reference is empty, it falls back to that reflected value.
     */
    val currentActivity: Activity?
        get() {
            if (!activityAttached.get()) {
                ReflectionFieldReader.resumedActivity?.let { trackActivity(it) }
            }
            return foregroundActivityRef.get()
                ?: ReflectionFieldReader.resumedActivity
        }

    /**
     * Replaced on every resume and cleared when the referenced activity stops or is destroyed.
     * Being weak, it does not keep a finished activity reachable.
     */
    private var foregroundActivityRef: WeakReference<Activity?> = WeakReference(null)

    /**
     * Counts started, not yet stopped activities seen by the callbacks. Going from 0 to 1 enters
     * the foreground; reaching 0 may leave it.
     */
    private val startedActivityCount = AtomicInteger(0)

    private val activityAttached = AtomicBoolean(false)

    /**
     * Consumed once by `getAndSet` in `trackActivity`, so the initial foreground entry happens
     * only for the first tracked activity.
     */
    private val awaitingFirstActivity = AtomicBoolean(true)

    private val appInForeground = AtomicBoolean(false)

    /**
     * Set before registration is attempted, so the observer is added at most once and a failed
     * attempt is not retried.
     */
    private var processObserverRegistered = AtomicBoolean(false)

    fun isAppInForeground(): Boolean = appInForeground.get()

    fun isActivityAttached(): Boolean = activityAttached.get()

    fun start() {
        activityAttached.set(false)

        SessionTracker.startSession()

        ReflectionFieldReader.resumedActivity?.let { activity ->
            trackActivity(activity)
            // The observer is added from the main dispatcher, because lifecycle observers are
            // registered on the main thread.
            CoroutineScopes.lazyScope.launch(Dispatchers.Main) {
                registerProcessObserver(activity.application)
            }
            registerComponentCallbacks(activity.application)
        }
            ?: run {
                activityAttached.set(false)
            }
    }

    /**
     * Compares the runtime fully-qualified class name. For example, a list `["com.x.AdActivity"]`
     * matches an instance of `com.x.AdActivity`. A null activity or null list gives false.
     */
    fun isAdNetworkActivity(activity: Activity?, adNetworkClassNameList: List<String>?): Boolean {
        return activity?.let { adNetworkClassNameList?.contains(it.javaClass.name) } ?: false
    }

    /**
     * Every call registers a fresh callbacks object on the application. The given activity is then
     * recorded as current.
     */
    private fun trackActivity(activity: Activity) {
        activity.application?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private fun clearIfCurrent(activity: Activity) {
                // Identity check: if activity A stops after B has already resumed, the reference
                // points to B and is kept.
                if (foregroundActivityRef.get() === activity) {
                    foregroundActivityRef.clear()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) /* No-op */ {
            }
            override fun onActivityStarted(activity: Activity) {
                // Only the transition from zero started activities counts as
                // entering the foreground.
                if (startedActivityCount.getAndIncrement() == 0) {
                    onForeground()
                }
            }
            override fun onActivityResumed(activity: Activity) {
                foregroundActivityRef.clear()
                foregroundActivityRef = WeakReference(activity)
                // The weak reference itself is posted, not the activity.
                MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, foregroundActivityRef)
            }
            override fun onActivityPaused(activity: Activity) /* No-op */ {
            }
            override fun onActivityStopped(activity: Activity) {
                // Decrement, then move to background only when the count
                // reaches zero and the stop isn't a configuration change.
                // Clamp so the count never goes negative.
                val previousCount = startedActivityCount.get()
                val startedCount = if (previousCount > 0) {
                    startedActivityCount.decrementAndGet()
                } else {
                    previousCount
                }
                MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED, WeakReference(activity))
                // The stopped event is posted before the background event, on every stop.
                if (startedCount == 0 && !activity.isChangingConfigurations) {
                    onBackground()
                }
                clearIfCurrent(activity)
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) /* No-op */ {
            }
            override fun onActivityDestroyed(activity: Activity) {
                clearIfCurrent(activity)
            }
        })
        activity.let {
            foregroundActivityRef = WeakReference(it)
            activityAttached.set(true)
            if (awaitingFirstActivity.getAndSet(false)) {
                // On the first tracked activity, reset the count and enter the
                // foreground unless the app is already there.
                if (!appInForeground.get()) {
                    // The first tracked activity was already started before the callbacks existed,
                    // so it is never counted. Its own later stop is clamped at 0.
                    startedActivityCount.set(0)
                    onForeground()
                }
            }
        }
    }

    private fun reportLowMemory(reason: String) {
        MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_LOW_MEMORY_WARNING, reason)
    }

    private fun reportWillTerminate(reason: String) {
        MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_WILL_TERMINATE, reason)
    }

    private fun onForeground() {
        // An activity started while the app is already in the foreground (an ad's own activity, the first
        // tracked one being uncounted) is no return to the app: its reload would release the shown ad.
        if (appInForeground.get()) return
        appInForeground.set(true)
        SessionTracker.resumeSession()
        // Records the moment of returning to the app, before listeners receive the foreground
        // event.
        AbnormalAdManager.updateReturnToAppTimestamp(System.currentTimeMillis())
        MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_ON_FOREGROUND, true)
    }

    private fun onBackground() {
        if (!appInForeground.get()) return
        appInForeground.set(false)
        SessionTracker.pauseSession()
        MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_ON_BACKGROUND, true)
    }

    private fun registerProcessObserver(application: Application) {
        if (processObserverRegistered.getAndSet(true)) return

        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                // Nothing beyond the default happens here. Foreground entry comes only from the
                // activity callbacks.
                override fun onStart(owner: LifecycleOwner) {
                    super.onStart(owner)
                }

                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                    // This is a second route to the background state besides the stop count, in
                    // case the count never reaches zero.
                    dispatchBackgroundIfNeeded()
                }
            })
        } catch (_: Exception) { // Registration failures are ignored
        }
    }

    private fun dispatchBackgroundIfNeeded() {
        if (appInForeground.get()) {
            onBackground()
        }
    }

    private fun registerComponentCallbacks(application: Application) {
        try {
            application.registerComponentCallbacks(object : ComponentCallbacks2 {
                // Posted as a termination warning with reason `"LOW_MEMORY"`, not as a low-memory
                // warning.
                override fun onLowMemory() {
                    reportWillTerminate("LOW_MEMORY")
                }
                override fun onTrimMemory(level: Int) {
                    when (level) {
                        // Hiding the UI is treated as going to the background. The guard in
                        // `onBackground` keeps this from posting a second time after the stop
                        // count already did.
                        ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> onBackground()
                        ComponentCallbacks2.TRIM_MEMORY_MODERATE -> reportLowMemory("MODERATE")
                        ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> reportLowMemory("BACKGROUND")
                        ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> reportWillTerminate("MEMORY_CRITICAL")
                        // Trim levels not listed here are ignored.
                        ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> reportWillTerminate("MEMORY_COMPLETE")
                    }
                }
                override fun onConfigurationChanged(newConfig: Configuration) /* No-op */ {
                }
            })
        } catch (_: Exception) { // Registration failures are ignored
        }
    }
}
