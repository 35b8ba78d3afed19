/*
 * Extracts the myTarget rewarded ad object by reflection for MAX, AdMob and GAM, and returns the
 * raw reference for any other mediator. It creates a MyTargetRewardedAdapter2 callback and no
 * session.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetRewardedAdapter(private val adNetworkParams: AdNetworkParams) : AdSessionBase()  {
    override val params: AdNetworkParams get() = adNetworkParams
    override fun createCallback(): MyTargetRewardedAdapter2 = MyTargetRewardedAdapter2(adNetworkParams)
    override fun createSession(): Nothing? = null

    override fun createAdView(): Any? = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> loadMyTargetRewarded()
        else -> adNetworkParams.adRef
    }

    private fun loadMyTargetRewarded(): Any? {
        // Returns null when the myTarget class is absent, before the reflection below runs.
        ClassAvailability.isClassAvailable("com.my.target.common.BaseAd") || return null

        // The hard cast throws if the registered config is not a RewardedJsonConfig.
        val config = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MYTARGET, AdFormat.REWARDED) as RewardedJsonConfig
        return ReflectionHelper.extract(
            ReflectionId.MYTARGET_REWARDED_OBJECT,
            BaseAd::class.java,
            adNetworkParams.adRef,
            config.obj.md
        )
    }
}
