package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class MaxInterstitialAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createCallback() = AdapterFactory4().createAdapter(params)

    override fun createSession() = null

    override fun createAdView() = when (params.mediatorExtraData.adSdk) {
        AdSdk.MAX -> fetchMaxData()
        else -> params.adRef
    }

    private fun fetchMaxData(): Any? {
        // adObject receives the isNativeAd result, not the ad itself.
        params.adObject = MaxAdHelper.isNativeAd(params.adRef)
        return params.adRef
    }

}
