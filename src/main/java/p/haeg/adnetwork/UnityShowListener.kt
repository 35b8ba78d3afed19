/*
 * Default method that reports a Unity show as completed to the Unity show module, but only when a
 * callback id is given and the module class is present.
 */
package p.haeg.adnetwork

import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.operation.show.ShowModule

internal interface UnityShowListener {
    fun notifyShowComplete(callBackId: String?) {
        if (callBackId != null && ClassAvailability.isClassAvailable("com.unity3d.services.ads.operation.show.ShowModule")) {
            ShowModule.getInstance().onUnityAdsShowComplete(
                callBackId,
                UnityAds.UnityAdsShowCompletionState.COMPLETED
            )
        }
    }
}
