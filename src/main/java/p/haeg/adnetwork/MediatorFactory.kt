/*
 * Chooses the adapter for a mediated banner. It picks a metadata extractor by whether the params
 * are blocked, stores it on the params as adViewHolder, points it at the ad reference, and then
 * reads its refType. A JSON refType yields AdMobBannerAdapter3 and any other type yields
 * DefaultAdapter, both built from the same params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class MediatorFactory : AdapterFactory {

    override fun createAdapter(
        adNetworkParams: AdNetworkParams
    ): AdEventListener2 {

        val admobBannerAd: AdMetaDataExtractor<Any> =
            if (adNetworkParams.isBlocked) {
                AdmobGamNativeAd(
                    mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                    adFormat = AdFormat.BANNER,
                    admobGamNativeAdReflectionIds = ReflectionIds(ReflectionId.ADMOB_NATIVE_JSON)
                )
            } else {
                AdMobBannerAdapter(mediatorSdk = adNetworkParams.mediatorExtraData.adSdk)
            }
        adNetworkParams.adViewHolder = admobBannerAd
        // Metadata is extracted before refType is read, since the markup type depends on what
        // extraction found.
        admobBannerAd.setAdView(WeakReference(adNetworkParams.adRef))

        return when (admobBannerAd.refType) {
            AdDataType.JSON -> AdMobBannerAdapter3(adNetworkParams)
            else -> DefaultAdapter(adNetworkParams)
        }
    }
}
