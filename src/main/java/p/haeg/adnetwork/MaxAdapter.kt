package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class MaxAdapter(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createSession(): AdPair? = null

    override fun createCallback(): AdEventListener2 {
        return BannerAdapterFactory3().createAdapter(adNetworkParams)
    }

    override fun createAdView(): Any? {
        // Only MAX mediation resolves a bid response here; every other mediator gets the raw ad
        // reference back unchanged.
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX -> setupMaxAd()
            else -> adNetworkParams.adRef
        }
    }


    /**
     * Marks the params active with the bid response found for the MAX ad (the factory reads it as the ad object), or
     * inactive without one when none is found.
     * */
    fun setupMaxAd(): Any? {
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.let { bidResponse ->
            adNetworkParams.isActive = true
            adNetworkParams.adObject = bidResponse
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.adObject = null
        }
        return adNetworkParams.adRef
    }
}
