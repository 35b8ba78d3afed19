/*
 * Supplies the ad object for an AppLovin banner session. When the mediator is MAX, it uses
 * reflection to pull the AppLovinAdView out of the ad reference. For any other mediator, it
 * returns that reference unchanged. The callback is built from the same params, and no session
 * pair is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

class AppLovinBannerAdapter(override val params: AdNetworkParams) : AdSessionBase() {

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX -> getAppLovinBanner()
            else -> params.adRef
        }
    }

    override fun createCallback(): AppLovinBannerObject {
        return AppLovinBannerObject(params)
    }

    /**
     * Returns null when AppLovinAdView is not on the classpath. Otherwise the search depth comes
     * from the shared APPLOVIN banner config entry.
     */
    private fun getAppLovinBanner(): Any? {
        return if (ClassAvailability.isAvailable("com.applovin.adview.AppLovinAdView")) {
            val bannerConfig =
                AdapterManager.getDefaultInstance()
                    .getAdObject(AdSdk.APPLOVIN, AdFormat.BANNER) as AppLovinBannerAdapter2
            ReflectionHelper.extract(
                ReflectionId.APPLOVIN_BANNER_OBJECT,
                AppLovinAdView::class.java,
                params.adRef,
                bannerConfig.obj.md
            )
        } else {
            null
        }
    }

    override fun createSession(): AdPair? = null

    fun getSecondaryAdObject(): Nothing? = null

}
