/*
 * Session handler for OpenWrap rewarded ads that builds its callback through
 * RewardedAdapterFactory2, always uses the mediator's ad reference as the ad view and creates no
 * session.
 */
package p.haeg.adnetwork

class OpenWrapRewardedHandler(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createCallback(): AdEventListener2 {
        return RewardedAdapterFactory2().createAdapter(params)
    }

    override fun createAdView(): Any? {
        // Every mediator uses the ad reference itself
        when (params.mediatorExtraData.adSdk) {
            else -> return params.adRef
        }
    }

    override fun createSession(): AdPair? {
        return null
    }

}
