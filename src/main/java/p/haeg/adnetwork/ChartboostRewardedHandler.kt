/*
 * Supplies the ad object, event callback and session for a Chartboost rewarded ad under different
 * mediators. The ad object is chosen by params.mediatorExtraData.adSdk, the callback comes from
 * ChartboostRewardedFactory, and no session is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class ChartboostRewardedHandler(override val params: AdNetworkParams) : AdSessionBase() {

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> ChartboostAdHelper.getChartboostAd(params.adRef, getRewardedConfig()?.config?.md)

            AdSdk.MAX -> getRewardedAd()

            else -> params.adRef
        }
    }

    override fun createCallback(): AdEventListener2 {
        return ChartboostRewardedFactory().createAdapter(params)
    }

    override fun createSession(): AdPair? {
        return null
    }

    private fun getRewardedAd(): Any? {
        // If a bid response is found, params is marked active and the response becomes
        // params.adObject; without one, both are cleared. The returned ad comes from
        // ChartboostAdHelper either way.
        MaxAdHelper.getBidResponse(params.adRef)?.let {
            params.isActive = true
            params.adObject = it
        }?: let {
            params.isActive = false
            params.adObject = null
        }

        return ChartboostAdHelper.getChartboostAd(params.adRef, getRewardedConfig()?.config?.md)
    }

    private fun getRewardedConfig(): RewardedConfig5? {
        return AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.CHARTBOOST,
            AdFormat.REWARDED
        ) as? RewardedConfig5
    }

}
