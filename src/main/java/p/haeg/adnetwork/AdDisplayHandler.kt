package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup

/**
 * The display side of an ad adapter: whether its ad may show, the container it shows in, and the
 * watch for the ad's Activity in the foreground (ActivityAwareAdHandler holds the common logic).
 */
interface AdDisplayHandler {
    /**
     * The params may be null, and each implementation must decide the answer for that case.
     */
    fun isAdAllowed(extraData: AdParams?): Boolean
    fun isActive(): Boolean
    fun getState(): CreativeType3
    /**
     * Null when the ad has no container to show in.
     */
    fun getViewGroup(): ViewGroup?
    fun observeForegroundActivity()
    fun onActivityResumed(activity: Activity?)
    fun release()
    fun hasCleanup(): Boolean
}
