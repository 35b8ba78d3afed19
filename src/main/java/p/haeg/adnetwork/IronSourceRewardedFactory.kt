/*
 * Builds the rewarded event listener for IronSource ads after choosing the ad content and storing
 * it in adNetworkParams.adViewHolder.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class IronSourceRewardedFactory : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val config: RewardedConfig6 = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.IRONSOURCE, AdFormat.REWARDED
        ) as RewardedConfig6

        // Active params wrap the resolved params.adObject in a BannerAdapter. Otherwise
        // IronSourceRewardedAdData is built from the IronSource rewarded config and the
        // placement_id value, and it wraps params.adRef.
        val adContent =
            if (adNetworkParams.isActive) {
                BannerAdapter(AdFormat.REWARDED).also {
                    it.setAdView(WeakReference(adNetworkParams.adObject))
                }
            } else {
                IronSourceRewardedAdData(
                    config, adNetworkParams.mediatorExtraData.adSdk, AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.getValue("placement_id")
                ).also {
                    it.setAdView(WeakReference(adNetworkParams.adRef))
                }
            }

        adNetworkParams.adViewHolder = adContent

        // JSON content selects IronSourceRewardedAdapter, and any other refType selects
        // RewardedAdapter.
        return when (adContent.refType) {
            AdDataType.JSON -> IronSourceRewardedAdapter(adNetworkParams)
            else -> RewardedAdapter(adNetworkParams)
        }
    }

}
