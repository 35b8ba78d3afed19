package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

/**
 * Resolves the ad object, callback and session for MyTarget banner ads.
 *
 * @property adParams Holds ad-related details (e.g., ad unit ID, mediation info).
 */
class AdNetworkObjectResolver(private val adParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams get() = adParams

    override fun createAdView(): Any? {
        return when (adParams.mediatorExtraData.adSdk) {
            // For these mediators the MyTarget view is built by reflection from the mediator's ad
            // object; other mediators hand over adRef as is.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createMyTargetView()
            // Add other mediators if we need to discover adView
            else -> adParams.adRef
        }
    }

    override fun createCallback(): MyTargetBannerAdapter {
        return MyTargetBannerAdapter(adParams)
    }

    /**
     * This adapter keeps no session object.
     */
    override fun createSession(): Nothing? = null

    fun createMyTargetView(): Any? {
        // Checks the class first so the MyTargetView reference is never resolved when that SDK is
        // not on the classpath.
        return if (ClassAvailability.isAvailable("com.my.target.ads.MyTargetView")) {
            (AdapterManager.getDefaultInstance().getAdObject(AdSdk.MYTARGET, AdFormat.BANNER) as MyTargetBannerConfig).configDetails
                .run {
                    ReflectionHelper.extract(
                        ReflectionId.MYTARGET_BANNER_OBJECT,
                        MyTargetView::class.java,
                        adParams.adRef,
                        md
                    )
                }
        } else null

    }

}
