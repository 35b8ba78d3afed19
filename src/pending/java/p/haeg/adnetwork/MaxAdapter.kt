package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class MaxAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter2() {
    override val adSession: Void?
        get() = null

    override fun createAdListener(): AdEventListener2 {
        return BannerAdapterFactory3().createBannerAdapter(adNetworkParams)
    }

    override fun getCreativeData(): Any? {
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
