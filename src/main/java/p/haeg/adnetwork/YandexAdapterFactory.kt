/*
 * Builds a Yandex banner adapter. It weakly wraps the original ad reference in YandexBannerAdData
 * together with the cached banner response, puts that wrapper into adNetworkParams.adRef, and
 * picks the HTML or the non-HTML adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class YandexAdapterFactory : AdapterFactory {


    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val bannerAdResponse =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.YANDEX, AdFormat.BANNER) as? BannerAdResponse

        val adData = YandexBannerAdData(bannerAdResponse)
        adData.setAdView(WeakReference(adNetworkParams.adRef))
        adNetworkParams.adRef = adData
        return if (adData.isHtml()) {
            YandexBannerAdapter3(adNetworkParams)
        } else {
            YandexBannerAdapter(adNetworkParams)
        }
    }
}
