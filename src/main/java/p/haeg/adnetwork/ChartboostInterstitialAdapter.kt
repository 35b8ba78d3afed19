/*
 * Finds the Chartboost ad object wrapped by whichever mediation SDK loaded the interstitial. For
 * ADMOB, ADMOST, GAM and GRAVITE, it passes the mediator's ad reference and the md value from the
 * registered Chartboost interstitial config to ChartboostAdHelper. MAX first records its bid
 * response on the shared params and then runs the same lookup. Any other mediator gets the raw
 * reference back. Event callbacks come from ChartboostAdHandlerFactory.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class ChartboostInterstitialAdapter(private val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createSession(): Nothing? = null

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.config?.md
            )

            AdSdk.MAX -> {
                loadChartboostAd()
            }

            AdSdk.ADMOST -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.config?.md
            )

            AdSdk.GAM -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.config?.md
            )

            AdSdk.GRAVITE -> ChartboostAdHelper.getChartboostAd(
                adNetworkParams.adRef,
                getChartboostConfig()?.config?.md
            )

            else -> adNetworkParams.adRef
        }
    }

    override fun createCallback(): AdEventListener2 {
        return ChartboostAdHandlerFactory().createAdapter(adNetworkParams)
    }

    private fun loadChartboostAd(): Any? {
        // A found bid response marks the params active and stores the response. A miss clears
        // both, so a response from an earlier call does not linger.
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.let { bidResponse ->
            adNetworkParams.isActive = true
            adNetworkParams.adObject = bidResponse
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.adObject = null
        }

        return ChartboostAdHelper.getChartboostAd(
            adNetworkParams.adRef,
            getChartboostConfig()?.config?.md
        )
    }

    /**
     * Returns null when nothing is registered for Chartboost interstitials or the object has
     * another type; callers then pass a null md.
     */
    private fun getChartboostConfig(): ChartboostInterstitialAdapter2? {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? ChartboostInterstitialAdapter2
    }

}
