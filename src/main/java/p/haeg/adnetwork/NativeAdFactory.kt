/*
 * Resolves which object stands for a native ad and supplies its callback through
 * BannerAdapterFactory; createSession always yields null. For MAX mediation, the ad is first
 * looked up through MaxAdHelper. When params.isBlocked is set, the ad is pulled out of adRef by
 * reflection as a NativeAd or a NativeCustomFormatAd, depending on which of those classes is
 * present. In every other case adRef itself is returned.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Extracting the actual object that contains the native ad.
 * Especially when Applovin Max native ad is used.
 */
class NativeAdFactory(private val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): Nothing? {
        return null
    }

    override fun createCallback(): AdEventListener2 {
        return BannerAdapterFactory().createAdapter(params)
    }

    override fun createAdView(): Any? {
        val adSdk = params.mediatorExtraData.adSdk
        return when (adSdk) {
            AdSdk.MAX -> {
                resolveMaxNativeAd()
            }

            else -> {
                params.adRef
            }
        }
    }

    private fun resolveMaxNativeAd(): Any? {
        return try {
            // Stores MaxAdHelper's result in params.adObject as a side effect. Any exception in
            // this block falls back to adRef.
            params.adObject = MaxAdHelper.isNativeAd(params.adRef)
            // md defaults to 2 when the GAM banner config, or its obj config, is absent.
            val md = getGamBannerConfig()?.genericConfig?.md ?: 2
            when {
                // When NativeAd is present, a null NativeAd extraction falls back to the custom
                // format. The second branch runs only when NativeAd is absent and
                // NativeCustomFormatAd is present. Example: with isBlocked true, both classes
                // present and a null NativeAd extraction, the custom format ad is returned.
                params.isBlocked && isClassAvailable("com.google.android.gms.ads.nativead.NativeAd") -> {
                    createNativeAd(md) ?: createCustomFormatAd(md)
                }
                params.isBlocked && isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd") -> {
                    createCustomFormatAd(md)
                }
                else -> {
                    params.adRef
                }
            }
        } catch (e: Exception) {
            params.adRef
        }
    }

    /**
     * Returns null when the GAM banner object is missing or is not a GamBannerConfig.
     */
    fun getGamBannerConfig(): GamBannerConfig? {
        return AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.GAM,
            AdFormat.BANNER
        ) as? GamBannerConfig
    }

    private fun createNativeAd(md: Int): NativeAd? {
        return ReflectionHelper.extract(
            ReflectionId.ADMOB_BANNER_NATIVE_OBJECT,
            NativeAd::class.java,
            params.adRef,
            md
        )
    }

    private fun createCustomFormatAd(md: Int): NativeCustomFormatAd? {
        return ReflectionHelper.extract(
            ReflectionId.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            NativeCustomFormatAd::class.java,
            params.adRef,
            md
        )
    }

    private fun isClassAvailable(className: String): Boolean {
        return ClassAvailability.isAvailable(className)
    }
}
