package p.haeg.adnetwork

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

/**
 * Rebuilds an AppLovin reward through reflection and sends it to the app's rewarded listener.
 */
internal class MediationRewardInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>
) : AdState<MaxRewardedAdListener, MaxReward>(mediationRewardInterceptorParams) {

    /**
     * Two reflective steps: find the mediation adapter in the ad, then the reward inside it. An
     * inner null is passed straight to the outer lookup.
     */
    override fun createReward(ad: Any): MaxReward? {
        return ReflectionHelper.resolve<MaxReward>(
            ReflectionId.UNCACHEABLE,
            MaxReward::class.java,
            ReflectionHelper.resolve<MediationAdapterBase>(
                ReflectionId.UNCACHEABLE,
                MediationAdapterBase::class.java,
                ad,
                params.config.classId
            ),
            params.config.methodId
        )
    }

    /**
     * Held weakly; null once the listener has been collected.
     */
    override fun getRewardListener(ad: Any): MaxRewardedAdListener? {
        return params.weakRewardListener?.get()
    }

    override fun notifyRewardListener(rewardListener: MaxRewardedAdListener?, rewardItem: MaxReward?) {
        // The callback fires only if the reward, the ad (as a MaxAd) and the listener are all
        // present; otherwise it is dropped silently.
        if (rewardItem != null) {
            val ad = params.weakRefOfAd.get() as? MaxAd
            if (ad != null && rewardListener != null) {
                rewardListener.onUserRewarded(ad, rewardItem)
            }
        }
    }

    companion object {
        fun createInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): MediationRewardInterceptor? {
            // All three AppLovin classes must be loadable, otherwise no interceptor is made and
            // callers get null.
            if (ClassAvailability.isAvailable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")
                && ClassAvailability.isAvailable("com.applovin.mediation.MaxReward")
                && ClassAvailability.isAvailable("com.applovin.mediation.adapters.MediationAdapterBase")
            ) {
                return MediationRewardInterceptor(mediationRewardInterceptorParams)
            }
            return null
        }
    }
}
