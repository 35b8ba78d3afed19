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
        // Only MAX mediation resolves a network key here; every other mediator gets the raw ad
        // reference back unchanged.
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX -> setupMaxAd()
            else -> adNetworkParams.adRef
        }
    }


    /**
     * Marks the params active with the network key found for the MAX ad, or inactive without a key when none is found.
     * */
    fun setupMaxAd(): Any? {
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.let { networkKey ->
            adNetworkParams.isActive = true
            adNetworkParams.adNetworkKey = networkKey
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.adNetworkKey = null
        }
        return adNetworkParams.adRef
    }
}
