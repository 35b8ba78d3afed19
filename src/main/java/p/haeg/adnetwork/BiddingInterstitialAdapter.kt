/*
 * Resolves the interstitial ad object behind a bidding session. For MAX, AdMost and Gravite it
 * extracts the AdMob InterstitialAd by reflection. For ironSource and LevelPlay it either asks
 * LevelPlayAdResolver or walks the mediation adapter's internal maps. The ad-unit map it finds is
 * stored in extras, so later lookups by bid id are served from that cache first. On unsupported
 * resolver versions with an ad lifecycle, it returns no object and instead updates params.isActive
 * and params.adObject from matching bidding server data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

class BiddingInterstitialAdapter(override val params: AdNetworkParams) : AdSessionBase() {

    override fun createCallback(): AdEventListener2 {
        return BiddingAdapterFactory().createAdapter(params)
    }

    /**
     * Gives null only when the listener map can't be read. Otherwise extractAdFromMap caches the
     * map and returns the bid-id entry or params.adRef.
     */
    private fun extractAdFromAdapter(adapter: Any): Any? {
        val adUnitIdToListener =
            FieldAccessor.readField(adapter, "mAdUnitIdToListener", 2, Map::class.java) ?: return null
        return extractAdFromMap(adUnitIdToListener)
    }

    override fun createAdView(): Any? {
        // Any other mediator gets the raw ad reference back.
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> getAdMobInterstitial()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> showAdMobAd()
            else -> params.adRef
        }
    }

    // Matches LevelPlay ad data against this ad by zone id or by the auction id in the server data
    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        val adData = identificationData as? AdData ?: return false
        // A missing auctionId becomes "", which turns off the auction test below, so only a zone
        // id can match.
        val auctionId = params.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val adZoneId = adData.configuration?.get("zoneId") as? String
        val adResponse = adData.serverData
        val isZoneMatch =
            adZoneId == params.mediatorExtraData.bidId || adZoneId == params.mediatorExtraData.placementId
        // This is a substring test: auctionId "a1" matches any server data containing "a1". A zone
        // match alone is enough for the method to return true.
        val hasCorrectAuctionData =
            auctionId.isNotEmpty() && adResponse?.contains(auctionId) == true
        return isZoneMatch || hasCorrectAuctionData
    }

    private fun loadBiddingAd() {
        // The server-data search runs only when the lifecycle exists and explicitly reports no raw
        // tag. A null lifecycle skips it.
        if (LevelPlayAdResolver.isLevelPlayInterstitial(params.adRef) && LevelPlayAdResolver.isBidding(params.adRef)) {
            if (params.adLifecycle?.hasRawTag() == false) {
                val biddingData =
                    LevelPlayAdResolver.findServerData(params.adRef) { identificationData ->
                        isCorrectAdData(identificationData)
                    }
                setBiddingData(biddingData)
            }
        } else if (LevelPlayAdResolver.isBiddingInstance(
                params.adRef, params.mediatorExtraData.bidId
            )
        ) {
            setBiddingData(LevelPlayAdResolver.readServerData(params.adRef))
        }
    }

    /**
     * Null data clears both isActive and adObject, so a failed lookup leaves no stale object from
     * an earlier call.
     */
    private fun setBiddingData(biddingData: Any?) {
        JsonUtils2.runCatchingLogged {
            if (biddingData != null) {
                params.isActive = true
                params.adObject = biddingData
            } else {
                params.isActive = false
                params.adObject = null
            }
        }
    }

    /**
     * On supported resolver versions, the cached entry is unwrapped with getWeakReferenced. On
     * older versions, the entry itself is the ad.
     */
    private fun getCachedAdObject(): Any? = if (LevelPlayAdResolver.isVersionSupported()) {
        LevelPlayAdResolver.getWeakReferenced(extras?.get(params.mediatorExtraData.bidId))
    } else {
        extras?.get(params.mediatorExtraData.bidId)
    }

    /**
     * On older versions with a lifecycle, the result is always null, and the outcome is recorded
     * only in params through loadBiddingAd.
     */
    private fun showAdMobAd(): Any? = if (LevelPlayAdResolver.isVersionSupported()) {
        extractAdFromAd(LevelPlayAdResolver.resolveAdObject(params.adRef, AdSdk.ADMOB))
    } else {
        when {
            params.hasAdLifecycle() -> {
                loadBiddingAd()
                null
            }
            else -> {
                extractAdFromAd(params.adRef)
            }
        }
    }

    private fun getAdMobInterstitial(): Any? {
        // If the AdMob class is missing, the raw reference is returned rather than null. A missing
        // AdMob config gives depth 0.
        if (!ClassAvailability.isAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) return params.adRef

        return ReflectionHelper.extract(
            ReflectionId.ADMOB_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            params.adRef,
            getConfig()?.mdConfig?.md ?: 0
        )
    }

    private fun getConfig(): AdMobInterstitialAdapter? {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as? AdMobInterstitialAdapter
    }

    private fun extractAdFromAd(ad: Any?): Any? {
        // A cached ad-unit map is tried first, so the reflective search below runs only on a cache
        // miss.
        if (extras != null) {
            val existingCachedObject = getCachedAdObject()
            if (existingCachedObject != null) {
                return existingCachedObject
            }
        }

        return ad?.let {
            // The AdMob config has no depth for this search, so depth 8 is used.
            val admobMd = 8
            val adUnitAdaptersResult =
                ReflectionHelper.findByClassName(
                    it,
                    "AdMob",
                    admobMd
                )
            if (adUnitAdaptersResult != null) {
                (FieldAccessor.readField(adUnitAdaptersResult.value, "mAdUnitAdapters", Map::class.java))?.let {
                    val interstitialAdapter = it[IronSource.AD_UNIT.INTERSTITIAL]
                    interstitialAdapter?.let {
                        (FieldAccessor.readField(it, "mAdUnitIdToAd", 2, Map::class.java))
                            ?.let { adUnitIdToAd ->
                                val adObject =
                                    if (adUnitIdToAd.isNotEmpty()) adUnitIdToAd else null
                                adObject?.let { map -> extractAdFromMap(map) }?.let { found ->
                                    return found
                                }
                            }
                        // Reached when the ad map is missing or empty, or when extractAdFromMap
                        // found nothing there. The listener map is tried next.
                        return extractAdFromAdapter(it)
                    }
                } ?: return null
            } else {
                return null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun extractAdFromMap(adUnitIdToAd: Map<*, *>): Any? {
        // The cast checks only that the value is a Map, not its key types. extras is overwritten
        // on every call.
        extras = adUnitIdToAd as? Map<String, Any>
        // If the map has no entry for the bid id, the raw ad reference is returned.
        return getCachedAdObject() ?: params.adRef
    }

    override fun createSession(): AdPair? = null

}
