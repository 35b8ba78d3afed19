/*
 * Wraps a native ad session: callbacks come from a new AdNetworkAdapterFactory2 adapter, no
 * session object is made, and the ad view is the raw ad reference except for AdSdk.MAX, which goes
 * through createNativeBannerObject.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

class NativeAdWrapper2(override val params: AdNetworkParams) : AdSessionBase() {

    override fun createCallback(): AdEventListener2 {
        return AdNetworkAdapterFactory2().createAdapter(params)
    }

    override fun createSession() = null

    override fun createAdView(): Any? {
        val adSdk = params.mediatorExtraData.adSdk
        return when (adSdk) {
            AdSdk.MAX -> createNativeBannerObject()
            else -> params.adRef
        }
    }

    private fun findNativeConfig(): AdMobNativeConfig2? {
        return AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.INMOBI,
            AdFormat.NATIVE,
        ) as? AdMobNativeConfig2
    }

    // Wraps the ad in an InMobi native banner object when it is blocked
    private fun createNativeBannerObject(): Any? = runCatchingLogged {
        // Parsing the first ad and setting adObject happen before the blocked check, so they run
        // even when adRef itself is returned.
        AdSetResponseParser.parseFirstAd(params)
        params.adObject = MaxAdHelper.isNativeAd(params.adRef)
        if (
            params.isBlocked &&
            ClassAvailability.isAvailable("com.inmobi.ads.InMobiNative")
        ) {
            // The class check above keeps InMobiNative::class.java from being loaded when that
            // library is absent, which would otherwise fail at run time; without a native config,
            // 0 is passed.
            ReflectionHelper.extract(
                ReflectionId.INMOBI_NATIVE_BANNER_OBJECT,
                InMobiNative::class.java,
                params.adRef,
                findNativeConfig()?.nativeConfig?.md ?: 0
            )
        } else {
            params.adRef
        }
    }
}
