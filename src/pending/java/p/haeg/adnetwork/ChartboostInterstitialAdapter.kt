package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class ChartboostInterstitialAdapter(private val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createSession(): Nothing? = null

    /**
     * Every listed SDK except MAX uses the same Chartboost lookup; MAX first records its bid
     * response.
     */
    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.genericDetails?.md
            )

            AdSdk.MAX -> {
                loadChartboostAd()
            }

            AdSdk.ADMOST -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.genericDetails?.md
            )

            AdSdk.GAM -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.genericDetails?.md
            )

            AdSdk.GRAVITE -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.genericDetails?.md
            )

            else -> adNetworkParams.adRef
        }
    }

    override fun createCallback(): AdEventListener2 {
        return ChartboostAdHandlerFactory().createAdNetwork(adNetworkParams)
    }

    private fun loadChartboostAd(): Any? {
        // A bid response marks the params active and stores it as the ad object; none clears both
        // before the lookup.
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.let { bidResponse ->
            adNetworkParams.setActive(true)
            adNetworkParams.adObject = bidResponse
        } ?: run {
            adNetworkParams.setActive(false)
            adNetworkParams.adObject = null
        }

        return ChartboostAdHelper.getChartboostAd(
            adNetworkParams.adRef,
            getChartboostConfig()?.genericDetails?.md
        )
    }

    private fun getChartboostConfig(): ChartboostInterstitialConfig? {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? ChartboostInterstitialConfig
    }

}
