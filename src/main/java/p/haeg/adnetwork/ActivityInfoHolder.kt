/*
 * Lets a holder receive a weakly held activity, its info strings, and a reset.
 */
package p.haeg.adnetwork

import android.app.Activity
import java.lang.ref.WeakReference

internal interface ActivityInfoHolder {
    fun setActivity(activity: WeakReference<Activity>)
    fun setActivityInfo(mainInfo: String, extractedActivityClassName: String)
    fun reset()
}
