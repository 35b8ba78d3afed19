/*
 * Finds the InMobi interstitial object behind a mediated ad, and picks the search route by the
 * mediator's AdSdk. Each route first checks that the InMobi classes are present and returns adRef
 * as it is when it already is an InMobiInterstitial. Otherwise it searches for the object by
 * reflection, with a depth taken from the InMobi rewarded config registered in AdapterManager. No
 * session is created, and the callback comes from AdapterFactory2.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class MediatedAdResolver(adNetworkParams: AdNetworkParams) : AdSessionBase() {

    private val adNetworkParams = adNetworkParams

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): Nothing? {
        return null
    }

    override fun createCallback(): AdEventListener2 {
        return AdapterFactory2().createAdapter(params)
    }

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX -> prepareInMobiRewarded()
            AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE -> resolveInMobiInterstitial()
            AdSdk.ADMOB, AdSdk.GAM -> resolveInMobiMiddle()
            else -> params.adRef
        }
    }

    /**
     * Returns null when nothing is registered for InMobi rewarded or the object is not an
     * AdMobRewardedFeature; the single-step routes then search with depth 0.
     */
    private fun getInMobiConfig(): AdMobRewardedFeature? {
        val adObject = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.INMOBI, AdFormat.REWARDED)
        return adObject as? AdMobRewardedFeature
    }

    private fun resolveInMobiInterstitial(): Any? {
        if (!ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            return null
        }

        if (params.adRef is com.inmobi.ads.InMobiInterstitial) {
            return params.adRef
        }

        return ReflectionHelper.extract(
            ReflectionId.INMOBI_REWARDED_OBJECT,
            com.inmobi.ads.InMobiInterstitial::class.java,
            params.adRef,
            getInMobiConfig()?.objConfig?.md ?: 0
        )
    }

    /**
     * Two-step search: first an InterstitialAdEventListener inside adRef, to the depth in
     * mObjConfig, then the InMobiInterstitial inside that listener, to the depth in objConfig.
     * Unlike the other routes, this one returns null when no config is found.
     */
    private fun resolveInMobiMiddle(): Any? {
        if (!ClassAvailability.isClassAvailable("com.inmobi.ads.listeners.InterstitialAdEventListener") ||
            !ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiInterstitial")
        ) {
            return null
        }

        if (params.adRef is com.inmobi.ads.InMobiInterstitial) {
            return params.adRef
        }

        return getInMobiConfig()?.let { config ->
            ReflectionHelper.extract(
                ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                InMobiInterstitial::class.java,
                ReflectionHelper.extract(
                    ReflectionId.INMOBI_REWARDED_MIDDLE_OBJECT,
                    InterstitialAdEventListener::class.java,
                    params.adRef,
                    config.mObjConfig?.md ?: 0
                ),
                config.objConfig?.md ?: 0
            ) as InMobiInterstitial?
        }
    }

    private fun prepareInMobiRewarded(): Any? {
        // The first ad is parsed before the class check, so it runs even when InMobi is absent;
        // apart from this step, the route matches resolveInMobiInterstitial.
        AdSetResponseParser.parseFirstAd(params)
        if (!ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            return null
        }

        if (params.adRef is com.inmobi.ads.InMobiInterstitial) {
            return params.adRef
        }

        return ReflectionHelper.extract(
            ReflectionId.INMOBI_REWARDED_OBJECT,
            com.inmobi.ads.InMobiInterstitial::class.java,
            params.adRef,
            getInMobiConfig()?.objConfig?.md ?: 0
        )
    }
}
