/*
 * Picks a banner metadata extractor from the blocked flag and stores it on the parameters with a
 * weak reference to the ad. It then chooses the banner network class from the extractor's
 * reference type: JSON selects GamBannerAdNetwork, and any other type selects the legacy class.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BannerAdapterFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adDataExtractor: AdMetaDataExtractor<Any> =
            if (adNetworkParams.isBlocked) {
                AdmobGamNativeAd(
                    adNetworkParams.mediatorExtraData.adSdk,
                    AdFormat.BANNER,
                    ReflectionIds(ReflectionId.GAM_NATIVE_JSON)
                )
            } else {
                // The hard cast throws if the registered GAM banner object is not a
                // GamBannerConfig.
                JsonAdDataExtractor(
                    AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig,
                    adNetworkParams.mediatorExtraData.adSdk,
                    AdFormat.BANNER,
                    ReflectionId.Y1
                )
            }
        // The extractor is stored before either network is built, so the params passed to that
        // network already carry it.
        adNetworkParams.adViewHolder = adDataExtractor
        adDataExtractor.setAdView(WeakReference(adNetworkParams.adRef))
        return when (adDataExtractor.refType) {
            AdDataType.JSON -> GamBannerAdNetwork(adNetworkParams)
            else -> GamBannerAdNetworkLegacy(adNetworkParams)
        }
    }
}
