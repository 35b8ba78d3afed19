/*
 * Supplies the native rewarded ad object for a mediated session. For some mediators it builds that
 * object directly. For LevelPlay or ironSource in bidding mode, it walks the cached ad object by
 * reflection down to a listener. It also stores in params.adObject the server data whose AdData
 * matches the mediator's bid id or auction id. Without bidding it marks params inactive and
 * returns no ad.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class IronSourceRewardedAdapter3(private val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                VungleBaseAdProvider.createBaseAd(
                    params.adRef,
                    AdFormat.REWARDED,
                    ReflectionId.VUNGLE_REWARDED_OBJECT
                )
            }

            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE -> {
                // When bidding, look for a Vungle ad among the ironSource adapters;
                // the placement id falls back to the one read from the mediator's ad.
                return loadIronSourceAd()
            }

            else -> {
                params.adRef
            }
        }
    }

    private fun loadIronSourceAd(): Any? {
        // When bidding, isActive and adObject are set before the found ad is returned, and that ad
        // may still be null; otherwise isActive is false and null is returned.
        return if (LevelPlayAdResolver.isBidding(params.adRef)) {
            params.isActive = true
            val foundVungleAd = findVungleAd()
            // Server data is looked up on the found ad first, and on the mediator's own ad
            // reference only when that gives null.
            params.adObject = getPlacementIdFromAd(foundVungleAd) ?: getPlacementIdFromAd(
                params.adRef
            )
            foundVungleAd
        } else {
            params.isActive = false
            null
        }
    }

    /**
     * A null at any step of the chain ends in null; with several placements, the first value in
     * mPlacementIdToListener's iteration order is the one used.
     */
    private fun findVungleAd(): Any? {
        LevelPlayAdResolver.getOrCreateCachedAdObject()
            ?.let { ReflectionHelper.findByClassName(it, "Vungle", 0) }
            ?.let { FieldAccessor.getFieldValue(it.value, "mAdUnitAdapters", Map::class.java) }
            ?.get(IronSource.AD_UNIT.REWARDED_VIDEO)
            ?.let { FieldAccessor.getFieldValue(it, "mPlacementIdToListener", Map::class.java) }
            ?.values?.firstOrNull()
            ?.let { (LevelPlayAdResolver.getWeakReferenced(it)) }
            ?.let { return it }
        return null
    }

    private fun getPlacementIdFromAd(ad: Any?): String? {
        return LevelPlayAdResolver.findServerData(ad) { isCorrectAdData(it) }
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        // The cast below needs the AdData class, so when it is not available the method returns
        // false without touching it.
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        (identificationData as? AdData)?.let { adData ->
            val auctionId = params.mediatorExtraData.jsonData
                ?.optString("auctionId") ?: ""
            val plcmtId = adData.configuration?.get("PlacementId") as? String
            val bidToken = adData.serverData

            // Matches when PlacementId equals bidId, or when the auction id appears in serverData:
            // auctionId "a1" with serverData "x-a1-y" matches. An empty auctionId skips the second
            // test.
            if (plcmtId == params.mediatorExtraData.bidId ||
                (auctionId.isNotEmpty() && bidToken?.contains(auctionId) == true)
            ) {
                return true
            }
        }
        return false
    }


    override fun createCallback(): AdEventListener2? {
        return RewardedListenerFactory().createAdapter(params)
    }

    override fun createSession(): Nothing? {
        return null
    }
}
