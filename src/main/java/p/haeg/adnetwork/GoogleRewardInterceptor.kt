package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import B5.N_2
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.launch

/**
 * Wraps Google rewarded ads so reward events pass through this class before reaching the listener
 * the ad originally held.
 */
internal class GoogleRewardInterceptor(params: MediationRewardInterceptorParams<OnUserEarnedRewardListener>) :
    AdState<OnUserEarnedRewardListener, RewardItem>(params) {

    @Volatile
    private var rewardListener: OnUserEarnedRewardListener? = null

    companion object {
        fun create(params: MediationRewardInterceptorParams<OnUserEarnedRewardListener>): GoogleRewardInterceptor? {
            // Both Google classes are checked first, so a null result means the Google ads library
            // is absent and no interceptor is made.
            return if (ClassAvailability.isClassAvailable("com.google.android.gms.ads.OnUserEarnedRewardListener") &&
                ClassAvailability.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")
            ) {
                GoogleRewardInterceptor(params)
            } else null
        }
    }

    override fun extractRewardItem(ad: Any): RewardItem? {
        // The reward item is read on another dispatcher and stored later, so this call always
        // returns null.
        mediationRewardInterceptorParams.coroutineScope.launch(N_2.c()) { rewardItem = (ad as? RewardedAd)?.rewardItem }
        return null // real reward arrives asynchronously
    }

    override fun extractRewardListener(ad: Any): OnUserEarnedRewardListener {
        // The listener's search depth is the config's listener md (l_md).
        val listenerRef = ReflectionHelper.extractWithOwner(
            OnUserEarnedRewardListener::class.java,
            ad,
            mediationRewardInterceptorParams.config.getHeight()
        )

        // Keeps the ad's original listener so onRewardEarned can still forward rewards to it after
        // the swap.
        this.rewardListener = listenerRef?.first

        val listener = OnUserEarnedRewardListener { reward -> onRewardEarned(reward) }

        // Replace the original listener held by the ad object with our own
        listenerRef?.let { r ->
            r.second?.javaClass?.declaredFields?.forEach { field ->
                field.isAccessible = true
                // Every field of the owner typed exactly as OnUserEarnedRewardListener is
                // overwritten; subclass-typed or interface-wrapped fields are left alone.
                if (field.type == OnUserEarnedRewardListener::class.java) {
                    field.set(r.second, listener)
                }
            }
        }
        return listener
    }

    override fun giveReward(rewardListener: OnUserEarnedRewardListener?, rewardItem: RewardItem?) {
        // A null reward item is dropped, so the listener is never called with null.
        if (rewardItem != null) {
            rewardListener?.onUserEarnedReward(rewardItem)
        }
    }

    /**
     * A failure in the forwarded listener is logged and does not stop releaseIfPending() from
     * running.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        runCatchingLogged { rewardListener?.onUserEarnedReward(rewardItem) }
        releaseIfPending()
    }

    override fun cleanup() {
        super.cleanup()
        // Cleared after the base release so no later reward reaches the released listener.
        rewardListener = null
    }
}
