/*
 * Delivers an AppLovin MAX reward to its listener. Reflection reads a mediation adapter from the
 * ad, then a MaxReward from that adapter. giveReward calls onUserRewarded only when the reward,
 * the ad and the listener are all present. create returns null unless three AppLovin classes can
 * be loaded, so callers must handle null.
 */
package p.haeg.adnetwork

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

internal class MediationRewardInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>
) : AdState<MaxRewardedAdListener, MaxReward>(mediationRewardInterceptorParams) {

    override fun extractRewardItem(ad: Any): MaxReward? {
        // Two steps: the inner call finds the MediationAdapterBase inside the ad using the config
        // width, and the outer call finds the MaxReward inside that adapter using the config
        // padding.
        return ReflectionHelper.extract(
            ReflectionId.UNCACHEABLE,
            MaxReward::class.java,
            ReflectionHelper.extract(
                ReflectionId.UNCACHEABLE,
                MediationAdapterBase::class.java,
                ad,
                mediationRewardInterceptorParams.config.getWidth()
            ),
            mediationRewardInterceptorParams.config.getPadding()
        )
    }

    override fun extractRewardListener(ad: Any): MaxRewardedAdListener? {
        // The ad argument is not used; the listener comes from a weak reference and is null once
        // collected.
        return mediationRewardInterceptorParams.weakRefOfRewardListener?.get()
    }

    override fun giveReward(rewardListener: MaxRewardedAdListener?, rewardItem: MaxReward?) {
        // With any of reward, ad or listener missing, nothing is delivered and nothing is
        // reported.
        if (rewardItem != null) {
            val ad = mediationRewardInterceptorParams.weakRefOfAd.get() as? MaxAd
            if (ad != null && rewardListener != null) {
                rewardListener.onUserRewarded(ad, rewardItem)
            }
        }
    }

    companion object {
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): MediationRewardInterceptor? {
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
