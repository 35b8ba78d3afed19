/*
 * Captures an ad's reward listener and reward item at construction and, if a listener exists,
 * subscribes to force-close and ad-blocked events on the event bus. A force-close event makes it
 * deliver the reward itself on a coroutine through the subclass's giveReward and then release
 * every held reference. A block without an experience reason only releases them. The atomic flag
 * marks the reward path as finished, so later release calls do nothing.
 */
package p.haeg.adnetwork

import B5.N_2
import com.mibefen.sdk.engine.AdBlockReason
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

abstract class AdState<L : Any, R : Any>(val mediationRewardInterceptorParams: MediationRewardInterceptorParams<L>) {

    private val callbacks = mutableListOf<EventBusParams<*>>()
    @Volatile
    private var rewardListener: L?
    private val rewardCallbackCalled = AtomicBoolean(false)

    @Volatile
    var rewardItem: R?

    init {
        // The weak reference must still hold the ad at construction; if it was already cleared,
        // the non-null assertion throws and the object is never built.
        val ad = mediationRewardInterceptorParams.weakRefOfAd.get()!!
        rewardListener = extractRewardListener(ad)
        rewardItem = extractRewardItem(ad)
        registerCallbacks()
    }

    abstract fun extractRewardListener(ad: Any): L?

    abstract fun extractRewardItem(ad: Any): R?

    abstract fun giveReward(rewardListener: L?, rewardItem: R?)

    open fun cleanup() {
        rewardListener = null
        rewardItem = null
        mediationRewardInterceptorParams.clearReferences()
        mediationRewardInterceptorParams.eventBus.unregisterAll(callbacks)
    }

    fun registerCallbacks() {
        // With no listener there is nothing to call manually, so nothing is subscribed and cleanup
        // later unregisters an empty list.
        rewardListener?.let {
            callbacks.add(EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceClose))
            callbacks.add(EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceClose))
            callbacks.add(
                EventBusParams(AdLifecycleEvent.ON_AD_BLOCKED, ::onAdBlocked)
            )
            mediationRewardInterceptorParams.eventBus.registerAll(callbacks)
        }
    }

    private fun beforeAdForceClose(displayedAdView: Any?) {
        callRewardListenerManually()
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        if (!AdBlockReasonChecker.hasExperienceBlockReason(reasons)) cleanup()
    }

    fun callRewardListenerManually() {
        if (rewardListener == null || rewardItem == null) return

        mediationRewardInterceptorParams.coroutineScope.launch(N_2.c()) {
            // Both values are read again inside the coroutine because cleanup may have nulled them
            // between the check above and this block running.
            rewardListener?.let { listener ->
                rewardItem?.let { item ->
                    deliverReward(listener, item)
                    releaseIfPending()
                }
            }
        }
    }

    @Synchronized
    private fun deliverReward(rewardListener: L?, rewardItem: R?) {
        giveReward(rewardListener, rewardItem)
        cleanup()
    }

    fun isRewardCallbackCalled() = rewardCallbackCalled.get()

    fun releaseIfPending() {
        val alreadyGiven = rewardCallbackCalled.get()
        // Right after deliverReward, both references are null and the flag is false, so this sets
        // the flag and runs cleanup once more. A second call finds the flag set and nothing held,
        // and does nothing.
        if (!alreadyGiven || rewardListener != null || rewardItem != null) {
            rewardCallbackCalled.set(true)
            cleanup()
        }
    }
}
