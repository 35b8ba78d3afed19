package p.haeg.adnetwork

/**
 * Rewarded handler with no session object; the callback adapter comes from
 * RewardedAdapterFactory2.
 */
class OpenWrapRewardedHandler(private val adNetworkParams: AdNetworkParams) : AdNetworkAdapter2<Void>() {

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createCallback(): AdEventListener2 {
        return RewardedAdapterFactory2().createAdapter(getParams())
    }

    override fun createAdView(): Any? {
        // Every mediator uses the ad reference itself
        when (getParams().mediatorExtraData.adSdk) {
            else -> return getParams().adRef
        }
    }

    override fun createSession(): Void? {
        return null
    }

}
