/*
 * Builds a session for Bigo native ads by pairing a Bigo mapper with a wrapper around the resolved
 * ad object. How that object is found depends on the mediator SDK, and no callback is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

class BigoNativeAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession() = AdPair(
        BigoNativeAdMapper(),
        BigoAdWrapper(
            getAdView(),
            null,
            AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            BigoNativeAd(),
            adNetworkParams.eventBus
        )
    )

    override fun createAdView(): Any? {
        val sdkKey = params.mediatorExtraData.adSdk
        // MAX reports bidding data before reflecting. AdMob and GAM reflect the NativeAd out of
        // adRef. Any other mediator uses adRef as it is.
        return when (sdkKey) {
            AdSdk.MAX -> trackAndGetBigoAd()
            AdSdk.ADMOB, AdSdk.GAM -> getBigoNativeAdObject()
            else -> adNetworkParams.adRef
        }
    }

    private fun getBigoNativeAdObject(): Any? {
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.NativeAd")) return null
        // A hard cast, so a missing entry or one of another type throws here instead of giving
        // null.
        val bigoAdInstance = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.BIGO_ADS, AdFormat.NATIVE) as BigoNativeAdConfig

        return ReflectionHelper.extract(
            ReflectionId.BIGO_NATIVE_OBJECT,
            NativeAd::class.java,
            adNetworkParams.adRef,
            bigoAdInstance.obj.md
        )
    }

    private fun trackAndGetBigoAd(): Any? {
        AdLoadTracker.reportBiddingData(adNetworkParams)
        return getBigoNativeAdObject()
    }

    override fun createCallback() = null
}
