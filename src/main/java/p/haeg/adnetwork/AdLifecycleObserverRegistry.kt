/*
 * Keeps a process-wide map from each observer's weak ad reference to that observer, so an ad
 * object can later be matched by identity and its observer told that the ad closed or was
 * destroyed. register and unregister use the reference the observer returns and do nothing when it
 * is null; the notify and query methods scan every key and compare its referent to the given ad
 * with ===.
 */
package p.haeg.adnetwork

import androidx.lifecycle.Lifecycle
import com.mibefen.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object AdLifecycleObserverRegistry {

    /**
     * WeakReference does not override equals, so unregister only removes an entry when
     * getAdReference returns the same reference object that was registered.
     */
    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    fun register(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            adLifecycleObserverMap[it] = adLifecycleObserver
        }
    }

    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            adLifecycleObserverMap.remove(it)
        }
    }

    fun notifyAdDestroyed(ad: Any) {
        // Stops at the first match, so at most one observer is destroyed per call; removing
        // entries while iterating a ConcurrentHashMap does not throw.
        for ((adRefKey, _) in adLifecycleObserverMap) {
            if (adRefKey.get() === ad) {
                val adLifecycleData = adLifecycleObserverMap[adRefKey]
                adLifecycleData?.onAdDestroyed()
                adLifecycleObserverMap.remove(adRefKey)
                break
            }
        }
    }

    fun notifyAdClosed(ad: Any?) {
        ad?.let { nnAd ->
            for (adRefKey in adLifecycleObserverMap.keys) {
                if (adRefKey.get() === nnAd) {
                    val adLifecycleData = adLifecycleObserverMap[adRefKey]
                    adLifecycleData?.onAdClosed()
                    adLifecycleObserverMap.remove(adRefKey)
                }
            }
        }
    }

    fun isAdActive(ad: Any?): Boolean {
        if (ad != null) {
            for (adRefKey in adLifecycleObserverMap.keys) {
                if (adRefKey.get() === ad) {
                    val adLifecycleData = adLifecycleObserverMap[adRefKey]
                    val lifecycle = adLifecycleData?.getLifecycleReference()
                    val lifeCycleOwner = lifecycle?.get()
                    val currentState = lifeCycleOwner?.currentState
                    // Returns on the first matching key; a missing observer or a cleared lifecycle
                    // reference gives false.
                    return currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.RESUMED
                }
            }
        }
        return false
    }
}
