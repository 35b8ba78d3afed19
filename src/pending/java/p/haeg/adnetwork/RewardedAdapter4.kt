package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

/**
 * Adapter for rewarded ads whose ad object is located by the mediation SDK that served it;
 * callbacks always come from the AdMob rewarded factory.
 */
internal class RewardedAdapter4(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createAdView(): Any? {
        // MAX, ADMOST and GRAVITE share the AdMob lookup; SDKs not listed fall back to the raw
        // adRef unchanged.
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
        return AdMobRewardedFactory().createAdNetwork(adNetworkParams)
    }

    private fun getIronSourceAd(): Any? {
        // With a lifecycle, bidding data is applied before the LevelPlay lookup; without one, the
        // AdMob adapter graph is walked instead.
        return if (adNetworkParams.hasAdLifecycle()) {
            // A null lifecycle gives null here, not false, so bidding data is skipped as well.
            if (adNetworkParams.adLifecycle?.hasRawTag() == false) {
                if (LevelPlayAdapterBaseWrapper.isBidding(adNetworkParams.adRef)) {
                    applyBiddingData(
                        LevelPlayAdapterBaseWrapper.findServerData(adNetworkParams.adRef, ::isCorrectAdData)
                    )
                }
            }
            getLevelPlayAd()
        } else {
            val admobObject =
                LevelPlayAdapterBaseWrapper.resolveAdObject(adNetworkParams.adRef, AdSdk.ADMOB)

            admobObject.getFirstAdFromAdapter()
        }
    }

    private fun getLevelPlayAd(): Any? {
        // Returns null when the LevelPlay adapter classes are absent, so reflection below never
        // touches missing types.
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null

        return LevelPlayAdapterBaseWrapper.toLevelPlayAdInfo(adNetworkParams.adRef)?.adId?.let { adId ->
            findMarkupOf(LevelPlayAdapterBaseWrapper.getOrCreateCachedAdObject(), adId, 0)
                ?.mapEntries
                ?.let { entries ->
                    // Loaded Unity Ads rewarded video entry that belongs to this ad id
                    val entry = (entries as Map<*, *>).asSequence()
                        .filter {
                            // The key must contain both the ad id and the Unity Ads rewarded video
                            // marker, and the entry must have loaded; only the first match is
                            // used.
                            it.key.toString().contains(adId) &&
                                it.key.toString().contains("rewardedVideo-UnityAds") &&
                                LevelPlayAdapterBaseWrapper.isLoadedSuccessfully(it.value)
                        }
                        .toList()
                        .firstOrNull()
                    // A null entry is still passed on, so no match yields whatever getAdapterData
                    // returns for null.
                    LevelPlayAdapterBaseWrapper.getAdapterData(entry?.value)
                }
        }
    }

    private fun getAdMobRewardedAd(): Any? {
        // Without the AdMob RewardedAd class the cast below cannot be resolved, so bail out early.
        if (!ClassAvailability.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) return null
        // The cast is unchecked; a config of another type throws ClassCastException rather than
        // returning null.
        val details =
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.ADMOB,
                AdFormat.REWARDED
            ) as AdMobRewardedConfig

        return ReflectionId.ADMOB_REWARDED_OBJECT.resolve<RewardedAd>(
            adNetworkParams.adRef,
            details.genericConfig?.md
        )
    }

    private fun Any?.getFirstAdFromAdapter(): Any? {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) return null

        // Finds the rewarded adapter twice: first on the given object, then again on the
        // BaseAdAdapter reached through its first listener.
        return this
            .findRewardedAdapter()
            ?.let { adapter ->
                resolve(BaseAdAdapter::class.java, adapter.getFirstListener(), 0)
                    .findRewardedAdapter()
                    ?.readField<Map<*, *>>("mAdUnitIdToAd", 0)
                    ?.values
                    ?.firstOrNull()
            }
    }

    /**
     * Only the first listener is taken; an empty map yields null.
     */
    private fun Any.getFirstListener(): Any? {
        val listeners =
            this.readField<Map<*, *>>("mAdUnitIdToListener", 2)
        return listeners?.values?.firstOrNull()?.let { LevelPlayAdapterBaseWrapper.getWeakReferenced(it) }
    }

    private fun Any?.findRewardedAdapter(): Any? {
        return this?.resolve("AdMob", 0)?.value?.readField<Map<IronSource.AD_UNIT, Any>>("mAdUnitAdapters")
            ?.get(IronSource.AD_UNIT.REWARDED_VIDEO)
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        val adData = identificationData as? AdData ?: return false
        // A missing auction id becomes the empty string, which disables the auction match below.
        val auctionId = adNetworkParams.mediatorExtraData.auctionJson?.optString(
            "auctionId"
        ) ?: ""

        with(adData) {
            val zoneId = this.getConfiguration()?.get("zoneId") as? String
            val serverData = this.getServerData()
            val isMatchingZone =
                (zoneId == adNetworkParams.mediatorExtraData.placementId || zoneId == adNetworkParams.mediatorExtraData.alternateZoneId)
            val isMatchingAuctionId =
                (auctionId.isNotEmpty() && serverData?.contains(auctionId) == true)

            // Either the zone (primary or alternate) or the auction id in server data is enough to
            // match.
            return isMatchingZone || isMatchingAuctionId
        }
    }

    private fun applyBiddingData(biddingData: Any?): Any? {
        // Always returns null; failures are logged instead of propagated. Null data clears the
        // active flag and ad object.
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
