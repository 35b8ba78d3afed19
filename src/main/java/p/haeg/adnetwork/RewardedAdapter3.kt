/*
 * Supplies the rewarded-ad session pieces for one network: a callback adapter built from the same
 * params, an ad object chosen according to the SDK, and no session.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.facebook.ads.RewardedVideoAd

class RewardedAdapter3(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams get() = adNetworkParams

    override fun createCallback(): FacebookRewardedAudioAdapter {
        return FacebookRewardedAudioAdapter(params)
    }

    override fun createAdView(): Any? {
        // The three listed SDK values get an object extracted by reflection; any other SDK
        // receives params.adObject unchanged.
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MESON,
            AdSdk.ADMOST,
            AdSdk.GRAVITE,
            -> createRewardedAd()
            else -> {
                params.adObject
            }
        }
    }

    override fun createSession(): Nothing? {
        return null
    }

    private fun createRewardedAd(): Any? {
        // The class literal below is evaluated only after the availability check passes, so when
        // the class is missing the result is null.
        return if (ClassAvailability.isClassAvailable("com.facebook.ads.RewardedVideoAd")) {
            ReflectionHelper.extract(RewardedVideoAd::class.java, adNetworkParams.adObject, 3)
        } else {
            null
        }
    }

}
