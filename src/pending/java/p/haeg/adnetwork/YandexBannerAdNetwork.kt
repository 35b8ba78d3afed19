package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

internal class YandexBannerAdNetwork(private val adNetworkParams: AdNetworkParams) : AdNetworkAdapter2() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createCallback(): AdEventListener2 =
        YandexAdapterFactory().createAdNetwork(adNetworkParams)

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            // Under these mediators the ad reference is a wrapper, so the Yandex BannerAdView is
            // searched for inside it; other mediators pass the view directly.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> loadYandexBanner()
            else -> adNetworkParams.adRef
        }
    }

    override fun createSession(): Void? {
        return null
    }

    private fun loadYandexBanner(): Any? {
        if (!ClassAvailability.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return null

        // The cast throws if the stored banner config is not a YandexBannerConfig.
        val config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.YANDEX, AdFormat.BANNER) as YandexBannerConfig

        getParent(
            ReflectionId.YANDEX_BANNER_STRUCTURE_DATA,
            BannerAdView::class.java,
            adNetworkParams.adRef,
            config.getStructureConfig().getMd()
        )?.let {
            return it
        }

        // Falls back to the raw reference when the banner view cannot be located.
        return adNetworkParams.adRef
    }
}
