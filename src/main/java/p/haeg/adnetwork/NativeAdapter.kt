/*
 * Builds a myTarget native ad session. createSession pairs a native extractor with a mediation ad,
 * which wraps the view from getAdView and a metadata extractor fed by the shared native config.
 * createAdView unwraps the myTarget BaseAd by reflection for the listed mediators, and otherwise
 * passes adRef through unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class NativeAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    /**
     * Returns no callback, so the session works without one.
     */
    override fun createCallback(): Nothing? {
        return null
    }

    override fun createSession(): AdPair {
        return AdPair(
            MyTargetNativeExtractor(),
            MyTargetMediationAd(
                getAdView(),
                null,
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                MyTargetMetaDataExtractor(
                    AdFormat.NATIVE,
                    getNativeConfig()
                ),
                adNetworkParams.eventBus
            )
        )
    }

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getMyTargetAdObject()
            }

            else -> adNetworkParams.adRef
        }
    }

    fun getNativeConfig() = nativeConfigLazy

    fun getMyTargetAdObject(): Any? {
        // Returns null when the myTarget SDK class is absent, so reflection is never attempted
        // without it.
        return if (ClassAvailability.isClassAvailable("com.my.target.common.BaseAd")) {
            ReflectionHelper.extract(
                ReflectionId.MYTARGET_NATIVE_AD_OBJECT, BaseAd::class.java,
                adNetworkParams.adRef, getNativeConfig().obj.md
            )
        } else null
    }

    /**
     * Fetched once per adapter, on the first use. A config of another type throws
     * ClassCastException at that point.
     */
    private val nativeConfigLazy by lazy {
        AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.MYTARGET,
            AdFormat.NATIVE
        ) as NativeAdConfig
    }
}
