/*
 * Resolves the rewarded ad object behind a mediated ad for the session base, taking the callback
 * from RewardedAdapterFactory and creating no session. For LevelPlay and ironSource it handles
 * only bidding ads: it marks the params active, stores the matching server data, and digs a loaded
 * Moloco adapter out of a cached ad map. For AdMob, MAX, Gravite, AdMost and GAM it extracts a
 * Moloco fullscreen ad by reflection. It falls back to the raw reference if none is found.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.publisher.FullscreenAd
import com.unity3d.mediation.LevelPlayAdInfo

class RewardedAdapter2(val adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams get() = adNetworkParams

    override fun createCallback(): AdEventListener2 {
        return RewardedAdapterFactory().createAdapter(adNetworkParams)
    }

    override fun createAdView(): Any? = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> loadLevelPlayAd()
        AdSdk.ADMOB, AdSdk.MAX, AdSdk.GRAVITE, AdSdk.ADMOST, AdSdk.GAM -> loadMolocoRewarded()
        else -> adNetworkParams.adRef
    }

    override fun createSession(): Nothing? = null

    private fun loadLevelPlayAd(): Any? {
        return if (LevelPlayAdResolver.isBidding(adNetworkParams.adRef)) {
            adNetworkParams.isActive = true
            // isCorrectAdData is the predicate that decides which server data belongs to this ad.
            adNetworkParams.adObject = LevelPlayAdResolver.findServerData(adNetworkParams.adRef, ::isCorrectAdData)
            findLevelPlayAd()
        } else {
            // A non-bidding ad is marked inactive and yields no ad view.
            adNetworkParams.isActive = false
            null
        }
    }

    private fun findLevelPlayAd(): Any? =
        LevelPlayAdResolver.toLevelPlayAdInfo(adNetworkParams.adRef)?.adId?.let {
        // The entry found for this ad id is cast to a map of adapter keys to values, and the cast
        // throws if it is not a map.
        LevelPlayAdResolver.getOrCreateCachedAdObject().let { adsObject ->
            ReflectionHelper.findMapWithKey(adsObject, it, 0)?.value?.let { inSpotAdData ->
                (inSpotAdData as Map<*, *>)
                    .asSequence()
                    .filter { (key, value) ->
                        val keyString = key.toString()
                        // An entry qualifies only if its key contains both the ad id and the
                        // rewarded Moloco marker and its value reports a successful load. The
                        // first qualifying entry wins.
                        keyString.contains(it) &&
                                keyString.contains("rewardedVideo-Moloco") &&
                                LevelPlayAdResolver.isLoadedSuccessfully(value)
                    }.toList()
                    .firstOrNull()
                    ?.let { selectedAdapter ->
                        LevelPlayAdResolver.getAdapterData(selectedAdapter)
                    }
            }
        }
    }

    private fun loadMolocoRewarded(): Any? {

        if (!ClassAvailability.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) {
            return null
        }

        val adConfig: MolocoRewardedConfig? =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig

        val interstitialAd: FullscreenAd? = ReflectionHelper.extract(
            ReflectionId.MOLOCO_REWARDED_OBJECT,
            FullscreenAd::class.java,
            adNetworkParams.adRef,
            adConfig?.data?.md ?: 0
        )

        // If reflection finds no FullscreenAd, the raw reference is returned instead of null.
        return interstitialAd ?: adNetworkParams.adRef
    }

    private fun isCorrectAdData(identificationData: Any?) = if (
        !ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")
    ) {
        // Without the ironSource AdData class, no candidate can match.
        false
    } else {
        var result = false
        (identificationData as? AdData)?.let { adData ->
            val key = adNetworkParams.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
            val adUnitId = adData.configuration?.get("adUnitId") as? String
            val serverData = adData.serverData
            // A candidate matches when its ad unit id equals the placement id, or when the
            // non-empty auction id appears in its server data.
            result = adUnitId == adNetworkParams.mediatorExtraData.placementId ||
                    (key.isNotEmpty() && serverData != null && serverData.contains(key))
        }
        result
    }
}
