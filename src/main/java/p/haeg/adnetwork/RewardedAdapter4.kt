/*
 * Finds the ad object behind a rewarded ad for each supported mediator. MAX, ADMOST and GRAVITE
 * extract an AdMob RewardedAd using the md value from the registered AdMob rewarded config.
 * IronSource and LevelPlay take one of two reflection paths, depending on whether the params carry
 * an ad lifecycle. Event callbacks always come from AdMobRewardedFactory, whichever mediator is in
 * use. Each reflection path first checks that the SDK class it needs exists and returns null if it
 * does not.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class RewardedAdapter4(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX -> getAdMobRewardedAd()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> getIronSourceAd()
            AdSdk.ADMOST -> getAdMobRewardedAd()
            AdSdk.GRAVITE -> getAdMobRewardedAd()
            else -> adNetworkParams.adRef
        }
    }

    override fun createSession(): Nothing? = null

    override fun createCallback(): AdEventListener2 {
        return AdMobRewardedFactory().createAdapter(adNetworkParams)
    }

    private fun getIronSourceAd(): Any? {
        // With a lifecycle, the cached LevelPlay map is searched; without one, the AdMob adapter
        // inside the IronSource object is walked.
        return if (adNetworkParams.hasAdLifecycle()) {
            // Comparing to false means a null lifecycle skips the bidding step, the same as a
            // lifecycle with a raw tag.
            if (adNetworkParams.adLifecycle?.hasRawTag() == false) {
                if (LevelPlayAdResolver.isBidding(adNetworkParams.adRef)) {
                    // Stores the matching server data, or clears the params when none matches. Its
                    // return value is always null and is ignored here.
                    applyBiddingData(
                        LevelPlayAdResolver.findServerData(adNetworkParams.adRef, ::isCorrectAdData)
                    )
                }
            }
            // Runs whether or not bidding data was applied.
            getLevelPlayAd()
        } else {
            val admobObject =
                LevelPlayAdResolver.resolveAdObject(adNetworkParams.adRef, AdSdk.ADMOB)

            // The extension accepts a null receiver, so a failed resolve flows through to a null
            // result.
            admobObject.getFirstAdFromAdapter()
        }
    }

    private fun getLevelPlayAd(): Any? {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null

        // Returns null when the ad info or its adId cannot be found.
        return LevelPlayAdResolver.toLevelPlayAdInfo(adNetworkParams.adRef)?.adId?.let { adId ->
            ReflectionHelper.findMapWithKey(LevelPlayAdResolver.getOrCreateCachedAdObject(), adId, 0)
                ?.value
                ?.let { entries ->
                    // Loaded Unity Ads rewarded video entry that belongs to this ad id
                    val entry = (entries as Map<*, *>).asSequence()
                        .filter {
                            // A key qualifies only if it contains both this adId and
                            // "rewardedVideo-UnityAds" and its value reports a successful load.
                            // The first such entry in map iteration order wins.
                            it.key.toString().contains(adId) &&
                                it.key.toString().contains("rewardedVideo-UnityAds") &&
                                LevelPlayAdResolver.isLoadedSuccessfully(it.value)
                        }
                        .toList()
                        .firstOrNull()
                    // A null entry is still passed on when nothing matched.
                    LevelPlayAdResolver.getAdapterData(entry?.value)
                }
        }
    }

    private fun getAdMobRewardedAd(): Any? {
        if (!ClassAvailability.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) return null
        // Unlike the other config lookups, this cast is not nullable, so a missing or differently
        // typed AdMob rewarded config throws here.
        val details =
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.ADMOB,
                AdFormat.REWARDED
            ) as AdMobRewardedConfig

        return ReflectionHelper.extract(
            ReflectionId.ADMOB_REWARDED_OBJECT,
            RewardedAd::class.java,
            adNetworkParams.adRef,
            details.genericConfig?.md
        )
    }

    /**
     * Takes two hops. First it finds the AdMob rewarded adapter and its first listener, then the
     * BaseAdAdapter inside that listener. It then finds the AdMob rewarded adapter again there and
     * returns the first value of its mAdUnitIdToAd map.
     */
    private fun Any?.getFirstAdFromAdapter(): Any? {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) return null

        return this
            .findRewardedAdapter()
            ?.let { adapter ->
                ReflectionHelper.extract(BaseAdAdapter::class.java, adapter.getFirstListener(), 0)
                    .findRewardedAdapter()
                    ?.let { FieldAccessor.readField(it, "mAdUnitIdToAd", 0, Map::class.java) }
                    ?.values
                    ?.firstOrNull()
            }
    }

    private fun Any.getFirstListener(): Any? {
        val listeners =
            FieldAccessor.readField(this, "mAdUnitIdToListener", 2, Map::class.java)
        // Takes the first listener in map iteration order and unwraps it through
        // getWeakReferenced.
        return listeners?.values?.firstOrNull()?.let { LevelPlayAdResolver.getWeakReferenced(it) }
    }

    private fun Any?.findRewardedAdapter(): Any? {
        // Null when no AdMob object is found, it lacks an adapter map, or the map has no
        // REWARDED_VIDEO entry.
        return ReflectionHelper.findByClassName(this, "AdMob", 0)?.value
            ?.let { FieldAccessor.readField(it, "mAdUnitAdapters", Map::class.java) }
            ?.get(IronSource.AD_UNIT.REWARDED_VIDEO)
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        val adData = identificationData as? AdData ?: return false
        // A missing key yields an empty string, which turns off the auction match below.
        val auctionId = adNetworkParams.mediatorExtraData.jsonData?.optString(
            "auctionId"
        ) ?: ""

        with(adData) {
            val zoneId = this.getConfiguration()?.get("zoneId") as? String
            val serverData = this.getServerData()
            val isMatchingZone =
                (zoneId == adNetworkParams.mediatorExtraData.placementId || zoneId == adNetworkParams.mediatorExtraData.bidId)
            val isMatchingAuctionId =
                (auctionId.isNotEmpty() && serverData?.contains(auctionId) == true)

            // Example: if zoneId differs from both IDs but auctionId "a1" appears inside
            // serverData, this still returns true.
            return isMatchingZone || isMatchingAuctionId
        }
    }

    private fun applyBiddingData(biddingData: Any?): Any? {
        // Any exception in the block is caught and logged by runCatchingLogged, and the function
        // always returns null.
        return JsonUtils2.runCatchingLogged {
            biddingData?.let { data ->
                adNetworkParams.isActive = true
                adNetworkParams.adObject = data
            } ?: run {
                adNetworkParams.isActive = false
                adNetworkParams.adObject = null
            }
            null
        }
    }

}
