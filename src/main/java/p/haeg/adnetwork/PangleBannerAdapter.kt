/*
 * Gives back the Pangle banner ad object for banners served through AdMob or MAX mediation.
 * createAdView reads the Pangle banner config registered in AdapterManager. It takes the md value
 * of the matching mediator entry and extracts a PAGBannerAd from adRef with it. Other mediators
 * get adRef itself. Callbacks are handled by a PangleBannerAdapter3 built from the same params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

internal class PangleBannerAdapter(
    val adNetworkParams: AdNetworkParams,
) : AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createSession(): Nothing? {
        return null
    }

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.getAdSdk()) {
            AdSdk.ADMOB -> getAdMobBannerAd()
            AdSdk.MAX -> getMaxBannerAd()
            else -> params.adRef
        }
    }

    override fun createCallback(): PangleBannerAdapter3 {
        return PangleBannerAdapter3(params)
    }

    private fun getAdMobBannerAd(): Any? {
        // Without the Pangle banner class this returns null rather than falling back to adRef.
        if (!ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return null
        }
        // The AdMob path uses googleObject from the config, while the MAX path below uses
        // maxObject, and nothing else differs between them.
        return ReflectionHelper.extract(PAGBannerAd::class.java, params.adRef, getPangleBannerConfig().googleObject.md)
    }

    private fun getMaxBannerAd(): Any? {
        if (!ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return null
        }
        return ReflectionHelper.extract(PAGBannerAd::class.java, params.adRef, getPangleBannerConfig().maxObject.md)
    }

    /**
     * The config is fetched again on every call, and the cast throws ClassCastException if the
     * PANGLE/BANNER entry is of another type.
     */
    private fun getPangleBannerConfig(): PangleBannerAdapter2 {
        return AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.PANGLE,
            AdFormat.BANNER
        ) as PangleBannerAdapter2
    }
}
