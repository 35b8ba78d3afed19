package p.haeg.adnetwork

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener

class RewardedInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<RewardedVideoSmashListener>
) : AdState<RewardedVideoSmashListener, Unit>(mediationRewardInterceptorParams) {

    /**
     * Looks for a RewardedVideoSmashListener inside the ad object, searching no deeper than the
     * configured listener depth; returns null when none is found.
     */
    override fun extractRewardListener(ad: Any): RewardedVideoSmashListener? {
        val callbackParams = mediationRewardInterceptorParams.config.getHeight()

        return ReflectionHelper.extract(
            RewardedVideoSmashListener::class.java,
            ad,
            callbackParams
        )
    }

    /**
     * Receiving an ad has no effect here.
     */
    fun onAdReceived(ad: Any) {

    }

    override fun extractRewardItem(ad: Any): Unit? = onAdReceived(ad)

    override fun giveReward(
        rewardListener: RewardedVideoSmashListener?,
        rewardItem: Unit?
    ) {
        rewardListener?.let {

            // The reward item is ignored; the listener's rewarded callback is only invoked when a
            // listener was found.
            it.onRewardedVideoAdRewarded()

        }
    }


    companion object RewardedInterceptorFactory {

        /**
         * Creates a [RewardedInterceptor] instance if the IronSource rewarded listener class is available.
         *
         * @param mediationRewardInterceptorParams The parameters for the mediation reward
         * interceptor, containing necessary dependencies and data.
         * @return A [RewardedInterceptor] instance, or null if the listener class is not available.
         */
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<RewardedVideoSmashListener>)
                : RewardedInterceptor? {
            // Checks the class by name, so no instance is built when the IronSource listener class
            // is absent at runtime.
            if (ClassAvailability.isAvailable("com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener")
            ) {
                return RewardedInterceptor(mediationRewardInterceptorParams)
            }
            return null
        }
    }
}
