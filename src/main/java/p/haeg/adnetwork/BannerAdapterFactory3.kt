/*
 * Builds the metadata extractor for an IronSource banner and stores it on the params so later
 * consumers can read it. The params' isActive flag picks between two extractors. It also picks
 * which object is wrapped as the view: adObject when active, otherwise the raw adRef.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BannerAdapterFactory3 : AdapterFactory {


    override fun createAdapter(
        adNetworkParams: AdNetworkParams,
    ): AdEventListener2 {
        // The hard cast throws if the registered banner object is null or is not an
        // IronSourceBannerConfig.
        val config = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.IRONSOURCE,
            AdFormat.BANNER,
        ) as IronSourceBannerConfig

        // When isActive is set (BiddingAdNetwork.postAdUpdate sets it with bid server data),
        // BannerAdapter reads adObject. Otherwise the config-driven BannerAdapterImpl reads the
        // mediator's adRef.
        val impl: AdMetaDataExtractor<Any> = if (adNetworkParams.isActive) {
            BannerAdapter(AdFormat.BANNER)
        } else {
            BannerAdapterImpl(
                config,
                adNetworkParams.mediatorExtraData.adSdk,
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.placementId
            )
        }

        impl.setAdView(
            WeakReference<Any>(
                if (adNetworkParams.isActive) {
                    adNetworkParams.adObject
                } else {
                    adNetworkParams.adRef
                }
            )
        )

        // Code that later reads adViewHolder gets this extractor, so this must run before the
        // result is returned.
        adNetworkParams.adViewHolder = impl

        impl.platform
        return AdNetworkResult(adNetworkParams)
    }
}
