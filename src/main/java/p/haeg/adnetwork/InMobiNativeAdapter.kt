/*
 * Supplies an InMobi native ad object and builds a parser and config pair for the session, with no
 * callback. For AdMob and GAM the native ad is used directly or found by reflection. For MAX the
 * first ad in the response is parsed and the raw reference is returned.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative
import java.lang.ref.WeakReference

class InMobiNativeAdapter(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createCallback(): AdEventListener2? = null

    override fun createSession(): AdPair {
        val inMobiAdAdapter = InMobiAdAdapter(adNetworkParams)
        // The adapter receives the view before its adData is read into the session config below.
        inMobiAdAdapter.notifyAdView(WeakReference<Any>(getAdView()))
        return AdPair(
            InMobiNativeParser(),
            InMobiSessionConfig(getAdView(), adNetworkParams.mediatorExtraData, inMobiAdAdapter.adData)
        )
    }

    override fun createAdView(): Any? = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.ADMOB, AdSdk.GAM -> loadInMobiNative()
        AdSdk.MAX -> prepareInMobiAd()
        else -> adNetworkParams.adRef
    }

    private fun getInMobiConfig(): AdMobNativeConfig2? = AdapterManager.getDefaultInstance()
        .getAdObject(AdSdk.INMOBI, AdFormat.NATIVE) as? AdMobNativeConfig2

    private fun loadInMobiNative(): Any? {
        ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiNative")
            .takeIf { it }
            ?: return null

        // A reference that already is an InMobiNative needs no reflection. A missing config makes
        // the md argument fall back to 0.
        return if (adNetworkParams.adRef is InMobiNative) {
            adNetworkParams.adRef
        } else ReflectionHelper.extract(
            ReflectionId.INMOBI_NATIVE_AD_OBJECT,
            InMobiNative::class.java,
            adNetworkParams.adRef,
            getInMobiConfig()?.nativeConfig?.md ?: 0
        )
    }

    /**
     * The parse result is discarded; the call runs only for its effect, and the raw reference is
     * returned.
     */
    private fun prepareInMobiAd() = AdSetResponseParser.parseFirstAd(adNetworkParams).let { adNetworkParams.adRef }
}
