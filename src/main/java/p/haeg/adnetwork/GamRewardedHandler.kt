/*
 * Finds the Google rewarded ad object behind a mediated ad reference and supplies
 * GamRewardedAdapter as its callback, with no session. createAdView picks a path by mediator SDK.
 * MAX and MESON extract a RewardedAd by reflection, IronSource and LevelPlay walk adapter maps and
 * weak references inside the mediation SDK, and any other mediator gets params.adRef unchanged.
 * The LevelPlay bidding path also writes params.isActive and params.adObject.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class GamRewardedHandler(override val params: AdNetworkParams) : AdSessionBase() {

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX -> getGamRewardedAd()
            AdSdk.MESON -> getMesonRewardedAd()
            AdSdk.IRONSOURCE,
            AdSdk.LEVELPLAY -> getLevelPlayAd()
            else -> params.adRef
        }
    }

    override fun createCallback(): AdEventListener2 {
        return GamRewardedAdapter(params)
    }

    override fun createSession(): AdPair? {
        return null
    }

    /**
     * Returns null when the RewardedAd class is not on the classpath. The cast requires the GAM
     * rewarded config to be a GamRewardedConfig, otherwise it throws.
     */
    private fun getGamRewardedAd(): Any? {
        if (hasRewardedAd) {
            val config = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.GAM,
                AdFormat.REWARDED
            ) as GamRewardedConfig

            return ReflectionHelper.extract(
                ReflectionId.GAM_REWARDED_OBJECT,
                RewardedAd::class.java,
                params.adRef,
                config.genericConfig?.md
            )
        }
        return null
    }

    private fun getMesonRewardedAd(): Any? {
        if (hasRewardedAd) {
            return ReflectionHelper.extract(
                RewardedAd::class.java,
                params.adRef,
                3
            )
        }
        return null
    }

    private fun getLevelPlayAd(): Any? {
        // Bidding data is recorded only while the lifecycle has no raw tag. The returned ad
        // always comes from getUnityAd either way.
        if (params.hasAdLifecycle()) {
            val adLifecycle = params.adLifecycle
            if (adLifecycle != null && !adLifecycle.hasRawTag()) {
                if (LevelPlayAdResolver.isBidding(params.adRef)) {
                    LevelPlayAdResolver.findServerData(
                        params.adRef,
                        ::isCorrectAdData
                    ).wrapBiddingData()
                }
            }
            return getUnityAd()
        } else {
            // Without a lifecycle, a bidding ad returns whatever wrapBiddingData yields after
            // params is updated from the matching server data. A non-bidding ad is resolved
            // through the adapter chain in findAdFromAdapter.
            return when (LevelPlayAdResolver.isBidding(params.adRef)) {
                true -> LevelPlayAdResolver.findServerData(
                    params.adRef,
                    ::isCorrectAdData
                ).wrapBiddingData()

                else -> findAdFromAdapter(LevelPlayAdResolver.resolveAdObject(params.adRef, AdSdk.GAM))
            }
        }
    }

    /**
     * Follows a chain of reflected fields. It starts at the rewarded-video adapter of the ad's
     * AdMob-named object, then takes its first bidding listener unwrapped from a weak reference
     * and the BaseAdAdapter inside that. It then takes that adapter's own rewarded-video adapter
     * and returns the first value of its mAdUnitIdToAd map. Any null link gives null, and an empty
     * map makes first() throw.
     */
    private fun findAdFromAdapter(ad: Any?): Any? {
        if (!hasBaseAdAdapter) return null

        return getRewardedAdapter(ad)?.let { rewardedAdapter ->
            getRewardedAdapter(getBaseAdAdapter(getBiddingListener(rewardedAdapter)))
        }?.let { adapter ->
            FieldAccessor.readField(
                adapter,
                "mAdUnitIdToAd",
                0,
                Map::class.java
            )?.values?.first()
        }
    }

    /**
     * These getters check class availability on every read, so the result follows whichever SDK
     * classes are present at run time.
     */
    private val hasBaseAdAdapter: Boolean
        get() = ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")

    private val hasRewardedAd: Boolean
        get() = ClassAvailability.isAvailable("com.google.android.gms.ads.rewarded.RewardedAd")

    private val hasAdapterBaseWrapper: Boolean
        get() = ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")

    private fun getRewardedAdapter(ad: Any?): Any? {
        if (ad == null) return null
        val adapterRef = ReflectionHelper.findByClassName(
            ad,
            "AdMob",
            0
        ) ?: return null
        return FieldAccessor.readField(
            adapterRef.value,
            "mAdUnitAdapters",
            Map::class.java
        )?.get(
            IronSource.AD_UNIT.REWARDED_VIDEO
        )
    }

    private fun getBiddingListener(adapter: Any): Any? {
        return FieldAccessor.readField(
            adapter,
            "mAdUnitIdToListener",
            2,
            Map::class.java
        )?.values?.first()?.let(LevelPlayAdResolver::getWeakReferenced)
    }

    private fun getBaseAdAdapter(bidding: Any?): BaseAdAdapter<*, *>? {
        return ReflectionHelper.extract(
            BaseAdAdapter::class.java,
            bidding,
            0
        )
    }

    /**
     * Finds the UnityAds rewarded-video adapter wrapper for this ad's LevelPlay ad id and returns
     * its adapter interface through the weak-reference unwrap. A missing class, ad id or map gives
     * null.
     */
    private fun getUnityAd(): Any? {
        if (!this.hasAdapterBaseWrapper) return null

        val adId = LevelPlayAdResolver.toLevelPlayAdInfo(params.adRef)?.adId ?: return null

        val adObjects = ReflectionHelper.findMapWithKey(
            LevelPlayAdResolver.getOrCreateCachedAdObject(),
            adId,
            0
        )?.value ?: return null

        // A key matches only if it contains both the ad id and "rewardedVideo-UnityAds". With no
        // matching key first() throws, and a value of another type fails the cast.
        val adapterWrapper = (adObjects as Map<*, *>).filterKeys {
            it.toString().contains(adId) && it.toString().contains("rewardedVideo-UnityAds")
        }.values.first() as AdapterBaseWrapper

        return LevelPlayAdResolver.getWeakReferenced(adapterWrapper.adapterBaseInterface)
    }

    /**
     * Accepts AdData whose zoneId equals the mediator's bidId or placementId, or whose serverData
     * contains a non-empty auctionId from the mediator JSON. For example, auctionId "a1" with
     * serverData "x-a1-y" matches even when the zone id differs, while an empty auctionId leaves
     * only the zone id test.
     */
    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false

        val adData = identificationData as? AdData ?: return false
        val jsonMeta = params.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val zoneId = adData.configuration?.get("zoneId") as? String
        val metaId = jsonMeta.isNotEmpty() && adData.serverData?.contains(jsonMeta) == true
        val isCorrectAdId =
            zoneId == params.mediatorExtraData.bidId || zoneId == params.mediatorExtraData.placementId


        return isCorrectAdId || metaId
    }

    /**
     * Sets params.isActive to whether the receiver is non-null and stores the receiver as
     * params.adObject, both inside runCatchingLogged.
     */
    private fun Any?.wrapBiddingData(): Any? {
        return runCatchingLogged {
            params.isActive = this != null
            params.adObject = this
        }
    }
}
