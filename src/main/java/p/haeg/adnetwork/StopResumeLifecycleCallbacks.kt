/*
 * Lifecycle callbacks that pass only resume and stop events to the two given functions, after the
 * base class has handled them.
 */
package p.haeg.adnetwork

import android.app.Activity

internal class StopResumeLifecycleCallbacks(
    private val onStoppedCallback: (Activity) -> Unit,
    private val onResumedCallback: (Activity) -> Unit
) : LifecycleCallbacksBase() {

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        onResumedCallback(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        onStoppedCallback(activity)
    }

}
