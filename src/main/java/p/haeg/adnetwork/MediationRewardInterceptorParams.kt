/*
 * Holds what a mediation reward interceptor needs; the ad and the optional reward listener sit
 * behind weak references that clearReferences empties.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: ViewSizeProvider,
    val weakRefOfRewardListener: WeakReference<T>?
) {
    fun clearReferences() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
