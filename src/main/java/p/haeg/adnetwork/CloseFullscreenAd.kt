/*
 * Closes a fullscreen ad once onAdClosed reports it, through a tracked dialog if one is held, or
 * else through a foreground activity whose class matches classNameList. Either path posts
 * eventBeforeClose with a callback. The dialog callback hides the dialog on a coroutine and posts
 * eventAfterClose and AFTER_AD_FORCE_CLOSED. The activity callback hands the activity to
 * closeFullscreenAdActions and posts eventAfterClose through postTask. reset drops the holder, the
 * weak references and the closable-object getter.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloseFullscreenAd<T>(
    private var eventBus: EventBus?,
    private val coroutineScope: CoroutineScope,
    private val classNameList: List<String>,
    private val eventBeforeClose: AdLifecycleEvent,
    private val eventAfterClose: AdLifecycleEvent,
    private var closeFullscreenAdActions: ActivityInfoHolder?,
    private var getForegroundClosableObject: (() -> Any?)?
) {
    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * Set by onAdClosed and carried by every eventAfterClose post.
     */
    private var closedValue: T? = null

    fun reset() {
        closeFullscreenAdActions = null
        activityRef?.clear()
        dialogRef?.clear()
        getForegroundClosableObject = null
    }

    fun checkForegroundActivity() {
        val foregroundActivityManager = ForegroundActivityManager
        // A foreground activity outside classNameList is only recorded as "Different Activity"
        // with its class name. When there is no foreground activity, nothing happens.
        foregroundActivityManager.currentActivity?.let {
            if(foregroundActivityManager.isAdNetworkActivity(it, classNameList))
                eventBus?.post(eventBeforeClose, it) { onActivityClosed(WeakReference(it)) }
            else
                notifyDifferentActivity(it.javaClass.name)
        }
    }

    fun onActivityVisible(activity: Activity) {
    }

    private fun onActivityClosed(activity: WeakReference<Activity>) {
        closeFullscreenAdActions?.setActivity(activity)
        activity.postTask(SafeTask {
            eventBus?.post(eventAfterClose, closedValue)
        }, false)
    }

    /**
     * With no held dialog and an empty classNameList, the call only stores the value.
     */
    internal fun onAdClosed(adNetworkObject: T?) {
        closedValue = adNetworkObject
        val dialog = dialogRef?.get()
        if (dialog != null) {
            showDialogIfNeeded(dialog)
        } else if (classNameList.isNotEmpty()) {
            // The cached activity is refreshed only when it is absent or has been collected. If
            // the foreground activity is also null, closeFullscreenAdActions is reset instead.
            if (activityRef == null || activityRef?.get() == null) {
                activityRef = WeakReference<Activity>(ForegroundActivityManager.currentActivity)
            }
            activityRef?.get()?.let { activity ->
                if(!ForegroundActivityManager.isAdNetworkActivity(activity,classNameList)){
                    onActivityVisible(activity)
                    checkForegroundActivity()
                }
                else
                    eventBus?.post(eventBeforeClose, activity) { onActivityClosed(WeakReference(activity)) }
            } ?: closeFullscreenAdActions?.reset()
        }
    }


    private fun showDialogIfNeeded(dialog: Dialog) {
        var resultDialog: Dialog? = dialog
        // A hidden tracked dialog is swapped for the getter's object only when that object is a
        // showing Dialog; otherwise nothing is posted.
        if (!dialog.isShowing) {
            val foregroundDialog = getForegroundClosableObject?.invoke()
            val showingDialog = (foregroundDialog as? Dialog)?.takeIf { it.isShowing }
            showingDialog?.let {
                dialogRef = WeakReference(it)
            }
            resultDialog = showingDialog
        }
        resultDialog?.let {
            eventBus?.post(eventBeforeClose, it) {
                performDialogForceClose()
            }
        }
    }

    private fun performDialogForceClose() {
        coroutineScope.launch(N_2.c()) {
            dialogRef?.get()?.let {
                it.hide()
                dialogRef?.clear()
                eventBus?.post(eventAfterClose, closedValue)
                eventBus?.post(AdLifecycleEvent.AFTER_AD_FORCE_CLOSED, it)
            }
        }
    }

    private fun notifyDifferentActivity(extractedActivityClassName: String){
        closeFullscreenAdActions?.setActivityInfo(
            "Different Activity",
            extractedActivityClassName
        )
    }

}
