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
        // A MAX native ad is flagged for the factory, which gives it the JSON banner adapter.
        params.isBlocked = MaxAdHelper.isNativeAd(params.adRef)
        return params.adRef
    }

}
