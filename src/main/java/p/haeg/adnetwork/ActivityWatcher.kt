/*
 * Registers per-activity lifecycle callbacks that pass on only stop and resume events, and
 * unregisters them later. Registration goes through Activity.registerActivityLifecycleCallbacks,
 * which exists only from API 29 (Q), so both the create and unregister paths check SDK_INT first
 * and do nothing below it. createAndRegisterCallbacks returns the registered object, and the
 * caller must keep it and pass it back to unregisterIfSupported with the same activity. Exceptions
 * thrown by the platform calls are logged, not rethrown.
 */
package p.haeg.adnetwork

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Build
import androidx.annotation.RequiresApi

internal object ActivityWatcher {

    /**
     * Below Q createAndRegisterCallbacks never registers anything, so there is nothing to remove
     * and the call is skipped.
     */
    @SuppressLint("NewApi")
    fun unregisterIfSupported(activity: Activity?, lifecycleCallback: Application.ActivityLifecycleCallbacks?) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterCallbacks(activity, lifecycleCallback)
        }
    }

    @SuppressLint("NewApi")
    fun createAndRegisterCallbacks(
        activity: Activity?,
        onStoppedCallback: (Activity) -> Unit,
        onResumedCallback: (Activity) -> Unit,
        registrationUnavailableCallback: (() -> Unit)? = null
    ): Application.ActivityLifecycleCallbacks? {
        // registrationUnavailableCallback fires on both paths that register nothing (no activity,
        // or below Q), so the caller learns that no stop or resume events will arrive; a null
        // return means the same.
        if (activity == null) {
            registrationUnavailableCallback?.invoke()
            return null
        }
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StopResumeLifecycleCallbacks(onStoppedCallback, onResumedCallback)
                .apply { registerCallbacks(activity, this) }
        } else {
            registrationUnavailableCallback?.invoke()
            null
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun registerCallbacks(activity: Activity?, callbacks: LifecycleCallbacksBase?) {
        // A null activity or null callbacks makes this a silent no-op.
        if (callbacks == null || activity == null) return
        try {
            activity.registerActivityLifecycleCallbacks(callbacks)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun unregisterCallbacks(activity: Activity?, callbacks: Application.ActivityLifecycleCallbacks?) {
        // A null activity or null callbacks makes this a silent no-op.
        if (callbacks == null || activity == null) return
        try {
            activity.unregisterActivityLifecycleCallbacks(callbacks)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
