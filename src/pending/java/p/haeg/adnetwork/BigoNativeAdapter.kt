package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

class BigoNativeAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createSession() = AdPair(
        BigoNativeAdMapper(),
        BigoAdWrapper(
            adView = getAdView(),
            adUnitId = null,
            AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            BigoNativeAd(),
            adNetworkParams.eventBus
        )
    )

    override fun createAdView(): Any? {
        val sdkKey = getParams().mediatorExtraData.adSdk
        // MAX also tracks loading before lookup; AdMob and GAM reflect the NativeAd out of the
        // loaded object; anything else uses the loaded ad as is.
        return when (sdkKey) {
            AdSdk.MAX -> trackAndGetBigoAd()
            AdSdk.ADMOB, AdSdk.GAM -> getBigoNativeAdObject()
            else -> adNetworkParams.adRef
        }
    }

    private fun getBigoNativeAdObject(): Any? {
        // Returns null when the Bigo SDK is absent, before touching its config.
        if (!"sg.bigo.ads.api.NativeAd".isClassAvailable()) return null
        // An unchecked cast; it throws if the stored object is not BigoNativeAdConfig.
        val bigoAdInstance = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.BIGO_ADS, AdFormat.NATIVE) as BigoNativeAdConfig

        return ReflectionHelper.extract(
            id = ReflectionId.BIGO_NATIVE_OBJECT,
            clazz = NativeAd::class.java,
            receiver = adNetworkParams.adRef,
            mdkc = bigoAdInstance.getAdObjectDetails().md
        )
    }

    private fun trackAndGetBigoAd(): Any? {
        AdLoadTracker.track(adNetworkParams)
        return getBigoNativeAdObject()
    }

    /**
     * Provides no callback.
     */
    override fun createCallback() = null
}
