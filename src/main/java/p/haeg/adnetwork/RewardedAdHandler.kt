/*
 * Session handler for rewarded ads that chooses which object to inspect. For ads served through
 * the listed mediation SDKs, it extracts the Yandex rewarded ad from the mediator's object by
 * reflection. For any other SDK, it uses the ad reference as is. The callback always comes from a
 * new YandexRewardedFactory adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

class RewardedAdHandler(
    adNetworkParams: AdNetworkParams
) : AdSessionBase() {

    override val params: AdNetworkParams = adNetworkParams

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getYandexRewardedAd()
            }
            else -> params.adRef
        }
    }

    private fun getYandexRewardedAd(): Any? {
        if (!ClassAvailability.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) {
            return null
        }
        val config = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.YANDEX,
            AdFormat.REWARDED
        ) as RewardedAdConfig2
        val yandexAd = ReflectionHelper.extract(
            ReflectionId.YANDEX_REWARDED_OBJECT,
            RewardedAd::class.java,
            params.adRef,
            config.getObjDetails().md
        )
        // Falls back to the mediator's reference when extraction finds nothing. Null is returned
        // only when the Yandex class is absent.
        return if (yandexAd != null)
            yandexAd else params.adRef
    }

    override fun createCallback(): AdEventListener2? {
        return YandexRewardedFactory().createAdapter(params)
    }
    override fun createSession(): Nothing? {
        return null
    }
}
