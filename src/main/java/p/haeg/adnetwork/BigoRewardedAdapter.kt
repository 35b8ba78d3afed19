/*
 * Supplies the Bigo rewarded ad object for an ad session, choosing by the mediator SDK in the
 * params between two reflective lookups and the raw ad reference. Both lookups check that the Bigo
 * RewardVideoAd class is present, fetch the rewarded config from AdapterManager, and use its md
 * value to extract the object from adRef. The MAX path reports bidding data first. No session
 * object is created, and callbacks go to a BigoRewardedAdapter2.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

class BigoRewardedAdapter(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams


    override fun createAdView(): Any? {
        // MAX differs only by reporting bidding data first; unlisted mediators get adRef
        // unchanged.
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX -> createBigoRewardedAdForMax()
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> createBigoRewardedAd()

            else -> adNetworkParams.adRef
        }
    }

    override fun createSession(): Nothing? = null

    override fun createCallback(): BigoRewardedAdapter2 = BigoRewardedAdapter2(params)

    private fun createBigoRewardedAd(): Any? {
        // Returns null when the Bigo SDK class is absent, so its type is never touched.
        if (!ClassAvailability.isAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            ErrorLogger.log("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        // The cast throws if the stored object is null or not a RewardedJsonConfig2.
        val bigoConfig =
            (AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.BIGO_ADS,
                AdFormat.REWARDED
            ) as RewardedJsonConfig2)

        return ReflectionHelper.extract(
            ReflectionId.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adRef,
            bigoConfig.obj.md
        )
    }

    private fun createBigoRewardedAdForMax(): Any? {
        // Reported before the class check, so bidding data is sent even when the Bigo SDK is
        // missing.
        AdLoadTracker.reportBiddingData(adNetworkParams)
        if (!ClassAvailability.isAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            ErrorLogger.log("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        val bigoConfig =
            (AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.BIGO_ADS,
                AdFormat.REWARDED
            ) as RewardedJsonConfig2)

        return ReflectionHelper.extract(
            ReflectionId.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adRef,
            bigoConfig.obj.md
        )
    }

}
