/*
 * Exposes an AdMob native ad to the session layer. Events go to the listener built by
 * MediatorFactory, and no session pair is created. Under MAX mediation, createAdView derives the
 * ad object by reflection; under every other SDK it returns params.adRef unchanged.
 * createNativeObject first stores the MaxAdHelper result on params.adObject. For blocked ads it
 * then tries the NativeAd extraction and, if that gives null, the custom format one. Any exception
 * falls back to params.adRef.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

internal class AdMobNativeAdapter(val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {
    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): AdPair? = null

    override fun createCallback(): AdEventListener2 {
        return MediatorFactory().createAdapter(params)
    }

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX -> createNativeObject()
            else -> params.adRef
        }
    }

    fun createNativeObject(): Any? {
        return try {
            val adObject = MaxAdHelper.isNativeAd(params.adRef)
            params.adObject = adObject
            val details = getAdMobConfig()?.genericDetails
            // md comes from the registered AdMob banner adapter's generic details. It defaults to
            // 2 when that adapter is absent or has none, and the same value feeds both reflection
            // extractions.
            val md = details?.md ?: 2
            return if (params.isBlocked && isClassAvailable("com.google.android.gms.ads.nativead.NativeAd")) {
                // When NativeAd extraction yields null, the custom format extraction is tried with
                // the same md before giving up with null.
                createNativeAd(md) ?: createCustomFormatAd(md)
            } else if (params.isBlocked && isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd")) {
                createCustomFormatAd(md)
            } else {
                params.adRef
            }
        } catch (e: Exception) {
            params.adRef
        }
    }

    fun isClassAvailable(className: String) = ClassAvailability.isAvailable(className)

    /**
     * The safe cast yields null when the registry holds anything other than an
     * AdMobBannerAdapter2, which sends md to its default.
     */
    fun getAdMobConfig() = AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.BANNER) as? AdMobBannerAdapter2

    fun createNativeAd(md: Int): NativeAd? {
        return ReflectionHelper.extract(
            ReflectionId.ADMOB_BANNER_NATIVE_OBJECT,
            NativeAd::class.java,
            params.adRef,
            md
        )
    }

    fun createCustomFormatAd(md: Int): NativeCustomFormatAd? {
        return ReflectionHelper.extract(
            ReflectionId.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            NativeCustomFormatAd::class.java,
            params.adRef,
            md
        )
    }
}
