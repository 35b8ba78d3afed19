/*
 * Finds the real interstitial ad object behind a mediator's ad reference for GAM, AdManager and
 * IronSource/LevelPlay setups. createAdView chooses the lookup by the mediator's SDK. The
 * IronSource path walks the AdMob adapter's maps by reflection and stores the found map in the
 * shared AdSessionBase.extras, keyed by bid id, so later lookups hit it directly. handleBidding
 * and postAdUpdate instead record bid server data on the params, switching isActive, which
 * consumers such as BannerAdapterFactory3 branch on.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

class BiddingAdNetwork(
    override val params: AdNetworkParams
) : AdSessionBase() {

    /**
     * Every session reports through a GamInterstitialAdapter, whatever mediator wraps it.
     */
    override fun createCallback(): AdEventListener2 = GamInterstitialAdapter(params)

    override fun createAdView(): Any? {
        // MAX, ADMOST and GRAVITE use the GAM InterstitialAd lookup, MESON the AdManager one,
        // IronSource and LevelPlay the adapter-map search. Any other SDK gets adRef unchanged.
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX ->
                getGamInterstitialAd()
            AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getGamInterstitialAd()
            }
            AdSdk.MESON ->
                getGamManagerAd()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                getLevelPlayAd()
            }
            else -> params.adRef
        }
    }

    override fun createSession(): AdPair? {
        return null
    }

    fun handleBidding() {
        val adObj = params.adRef
        // There are two bidding paths. A bidding LevelPlay interstitial searches its AdData for a
        // matching entry. Otherwise, an instance whose bid id matches has its server data read
        // directly.
        val isLevelPlay = LevelPlayAdResolver.isLevelPlayInterstitial(adObj)

        if (isLevelPlay && LevelPlayAdResolver.isBidding(adObj)) {
            // Without a lifecycle, or when it already has a raw tag, nothing is posted and params
            // keep their earlier active state.
            if (params.adLifecycle != null && !params.adLifecycle!!.hasRawTag()) {
                val serverData = LevelPlayAdResolver.findServerData(adObj) { adData ->
                    isCorrectAdData(adData)
                }
                // A null search result clears isActive and adObject.
                postAdUpdate(serverData)
            }
        } else if (LevelPlayAdResolver.isBiddingInstance(params.adRef, params.mediatorExtraData.bidId)) {
            val serverData = LevelPlayAdResolver.readServerData(params.adRef)
            postAdUpdate(serverData)
        }
    }

    fun getCachedAd(): Any? {
        // On supported versions, the stored value is passed through getWeakReferenced before being
        // returned. Older versions return the stored entry as is.
        if (LevelPlayAdResolver.isVersionSupported()) {
            return LevelPlayAdResolver.getWeakReferenced(AdSessionBase.extras?.get(params.mediatorExtraData.bidId))
        }
        // This is null when no map has been cached yet or the bid id has no entry.
        return AdSessionBase.extras?.get(params.mediatorExtraData.bidId)
    }

    fun getGamManagerAd(): Any? {
        // This returns null when the AdManager class is missing, unlike getGamInterstitialAd,
        // which falls back to adRef.
        return if (ClassAvailability.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
            ReflectionHelper.extract(AdManagerInterstitialAd::class.java, params.adRef, 3)
        } else {
            null
        }
    }

    fun getLevelPlayAd(): Any? {
        if (LevelPlayAdResolver.isVersionSupported()) {
            // On supported versions, the AdMob-specific object is resolved from adRef first, and
            // that object is searched.
            val admob = LevelPlayAdResolver.resolveAdObject(params.adRef, AdSdk.ADMOB)
            return findAdUnitAd(admob)
        } else {
            // With a lifecycle, the result goes to params through handleBidding, and Unit is
            // returned instead of an ad object.
            if (params.hasAdLifecycle()) {
                handleBidding()
                return Unit
            } else {
                return findAdUnitAd(params.adRef)
            }
        }
    }

    fun getGamConfig(): GamInterstitialConfig? {
        // This yields null when no GAM interstitial config is registered or it has another type;
        // the caller then passes a null md.
        return AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.INTERSTITIAL)
                as? GamInterstitialConfig
    }

    fun getGamInterstitialAd(): Any? {
        // If the Google class is absent, adRef is returned unchanged.
        return if (ClassAvailability.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            ReflectionHelper.extract(
                ReflectionId.GAM_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                params.adRef,
                getGamConfig()?.genericConfig?.md)
        } else {
            params.adRef
        }
    }

    // Looks up the interstitial ad held by IronSource's AdMob adapter, preferring the cached bidding data
    fun findAdUnitAd(admob: Any?): Any? {
        // A hit from an earlier search returns at once and skips the reflection walk.
        getCachedAd()?.let {
            return it
        }

        admob?.let {
            // The walk finds an object by the class name "AdMob" (search bound 8), reads its
            // mAdUnitAdapters map and takes the interstitial entry. It then reads mAdUnitIdToAd
            // two levels down.
            ReflectionHelper.findByClassName(admob, "AdMob", 8)?.let { traversal ->
                FieldAccessor.getField(traversal.value, "mAdUnitAdapters", MutableMap::class.java)?.let { adUnitAdapters ->
                    adUnitAdapters[IronSource.AD_UNIT.INTERSTITIAL]?.let { adapters ->
                        FieldAccessor.getFieldAtDepth(adapters, "mAdUnitIdToAd", 2, MutableMap::class.java)
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { adUnitIdToAd ->
                                findAdFromMap(adUnitIdToAd)?.let {
                                    return it
                                }
                            }
                        // When the ad map is missing or empty, or yields nothing, the listener map
                        // is tried; this runs only if an interstitial adapters entry existed.
                        return findAdFromAdapter(adapters)
                    }
                }
            }
        }

        // The result is null when admob is null or any step of the walk finds nothing.
        return null
    }

    fun findAdFromAdapter(adapters: Any): Any? {
        FieldAccessor.getFieldAtDepth(adapters, "mAdUnitIdToListener", 2, MutableMap::class.java)?.let { adUnitIdToListener ->
            return findAdFromMap(adUnitIdToListener)
        }
        return null
    }


    @Suppress("UNCHECKED_CAST")
    fun findAdFromMap(adUnitIdToAd: Map<*, *>): Any? {
        // This overwrites the shared extras for every session, so later getCachedAd calls read
        // this map by bid id.
        AdSessionBase.extras = adUnitIdToAd as? Map<String, Any>
        // It falls back to adRef when the bid id is not a key, so the first map found ends the
        // search.
        return getCachedAd() ?: params.adRef
    }

    // Marks the params as active with the bidding data, or resets them when there is none
    fun postAdUpdate(serverData: Any?) = runCatchingLogged {
        if (serverData != null) {
            params.isActive = true
            params.adObject = serverData
        } else {
            params.isActive = false
            params.adObject = null
        }
    }

    private fun isCorrectAdData(adData: Any?): Boolean {

        // Without IronSource's AdData class on the classpath, no entry can match.
        val levelPlayClass = ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")
        if (!levelPlayClass) {
            return false
        }

        val adDataObj = adData as? AdData ?: return false
        // A missing jsonData gives an empty auction id, which turns the auction match off.
        val auctionId = params.mediatorExtraData.jsonData?.optString("auctionId") ?: ""

        val configuration = adDataObj.configuration
        val zoneId = configuration?.get("zoneId") as? String

        // For example, zoneId "123" matches when bidId or placementId is "123". A missing zoneId
        // can match only an id that is itself null.
        val isBidIdMatch = zoneId == params.mediatorExtraData.bidId || zoneId == params.mediatorExtraData.placementId

        // This is a substring test: auction id "a1" matches server data "xa1y".
        val isAuctionIdMatch = auctionId.isNotEmpty() &&
                adDataObj.serverData?.let { serverData ->
                    serverData.contains(auctionId)
                } ?: false

        return isBidIdMatch || isAuctionIdMatch
    }
}
