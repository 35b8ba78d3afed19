package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Session for AdMob native ads; under MAX mediation the ad view is rebuilt from the MAX ad.
 */
internal class AdMobNativeAdapter(val adNetworkParams: AdNetworkParams) :
    AdSessionBase<AdAdapter>() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createSession(): Void? = null

    override fun createCallback(): AdEventListener2 {
        return MediatorFactory().createAdapter(getParams())
    }

    override fun createAdView(): Any? {
        return when (getParams().mediatorExtraData.adSdk) {
            AdSdk.MAX -> createNativeObject()
            else -> getParams().adRef
        }
    }

    fun createNativeObject(): Any? {
        return try {
            val adObject = MaxAdHelper.isNativeAd(getParams().adRef)
            getParams().adObject = adObject
            val details = getAdMobConfig()?.genericDetails
            // Without AdMob banner config, method id 2 is used.
            val md = details?.md ?: 2
            // Rebuilding only happens for blocked ads; NativeAd is tried first, then a
            // custom-format ad.
            return if (getParams().isBlocked() && isClassAvailable("com.google.android.gms.ads.nativead.NativeAd")) {
                createNativeAd(md) ?: createCustomFormatAd(md)
            } else if (getParams().isBlocked() && isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd")) {
                createCustomFormatAd(md)
            } else {
                getParams().adRef
            }
        } catch (e: Exception) {
            // On any failure the original ad reference is returned unchanged.
            getParams().adRef
        }
    }

    fun isClassAvailable(className: String) = ClassAvailability.isAvailable(className)

    /**
     * Null when the AdMob banner adapter is not registered or is of another type.
     */
    fun getAdMobConfig() = AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.BANNER) as? AdMobBannerAdapter2

    fun createNativeAd(md: Int): NativeAd? {
        return ReflectionHelper.extract(
            reflectionId = ReflectionId.ADMOB_BANNER_NATIVE_OBJECT,
            returnType = NativeAd::class.java,
            sourceObject = getParams().adRef,
            methodId = md
        )
    }

    fun createCustomFormatAd(md: Int): NativeCustomFormatAd? {
        return ReflectionHelper.extract(
            reflectionId = ReflectionId.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            returnType = NativeCustomFormatAd::class.java,
            sourceObject = getParams().adRef,
            methodId = md
        )
    }
}
