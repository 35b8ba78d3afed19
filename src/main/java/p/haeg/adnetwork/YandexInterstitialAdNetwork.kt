/*
 * Resolves the ad view for Yandex interstitial ads received through several mediators, using
 * reflection on the mediator's ad reference. It also supplies a YandexInterstitialAdapter as the
 * callback, and it creates no session.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd

internal class YandexInterstitialAdNetwork(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override fun createCallback(): YandexInterstitialAdapter {
        return YandexInterstitialAdapter(params)
    }

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): Nothing? {
        return null
    }

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            // For these mediators the view comes from loadYandexAd; any other mediator uses adRef
            // directly.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                loadYandexAd()
            }
            else -> {
                adNetworkParams.adRef
            }
        }
    }

    fun loadYandexAd(): Any? {
        // Returns null rather than adRef when the Yandex SDK class is missing at runtime.
        if (!ClassAvailability.isAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            return null
        }
        // The cast throws if the stored ad object is not a InterstitialAdditionalDataConfig.
        val adData =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as InterstitialAdditionalDataConfig
        // The md from the stored config guides extraction from adRef. If extraction yields null,
        // adRef itself is returned.
        return ReflectionHelper.extract(
            ReflectionId.YANDEX_INTERSTITIAL_OBJECT, InterstitialAd::class.java,
            adNetworkParams.adRef, adData.additionalData.md
        ) ?: adNetworkParams.adRef
    }

}
