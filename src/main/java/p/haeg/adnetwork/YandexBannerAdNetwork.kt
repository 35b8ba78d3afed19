/*
 * Starts a Yandex banner session whose callback comes from YandexAdapterFactory and whose ad view
 * depends on the mediator. Under ADMOB, GAM or MAX it tries to pull the BannerAdView out of adRef
 * by reflection. Every other mediator, and every lookup step that fails, returns adRef unchanged.
 * createSession always supplies no session.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

internal class YandexBannerAdNetwork(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createCallback(): AdEventListener2 =
        YandexAdapterFactory().createAdapter(adNetworkParams)

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> loadYandexBanner()
            else -> adNetworkParams.adRef
        }
    }

    override fun createSession(): Nothing? {
        return null
    }

    private fun loadYandexBanner(): Any? {
        // Returns null here, not adRef, when the Yandex banner class cannot be loaded.
        if (!ClassAvailability.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return null

        // Falls back to the raw reference if no BannerAdResponse is stored for the Yandex banner.
        val config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.YANDEX, AdFormat.BANNER) as? BannerAdResponse
            ?: return adNetworkParams.adRef

        // The structure data from the stored BannerAdResponse tells extract where to look; a null
        // result falls through to adRef.
        ReflectionHelper.extract(
            ReflectionId.YANDEX_BANNER_STRUCTURE_DATA,
            BannerAdView::class.java,
            adNetworkParams.adRef,
            config.structureDetails.md
        )?.let {
            return it
        }

        return adNetworkParams.adRef
    }
}
