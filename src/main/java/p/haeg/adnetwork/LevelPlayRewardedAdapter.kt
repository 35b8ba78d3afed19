/*
 * Resolves the ad object for a rewarded ad according to the mediator that delivered it. MAX
 * records the bid response; LevelPlay and IronSource search a cached SDK structure for the loaded
 * adapter entry and store that ad's server data; any other mediator gets the raw ad reference. The
 * MAX and LevelPlay paths set isActive and may set adObject on the shared params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class LevelPlayRewardedAdapter(private val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {
    /**
     * Returns null when the AdData class cannot be loaded; otherwise it pulls an AdData out of
     * adObject by reflection at index 0 and reads its server data.
     */
    private fun extractServerData(adObject: Any?): String? {
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return null
        }
        return ReflectionHelper.extract(AdData::class.java, adObject, 0)?.getServerData()
    }

    override fun createCallback(): AdEventListener2 {
        return IronSourceRewardedFactory().createAdapter(adNetworkParams)
    }

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createAdView(): Any? = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.MAX -> resolveMaxAd()
        AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> resolveLevelPlayAd()
        else -> adNetworkParams.adRef
    }

    private fun resolveLevelPlayAd(): Any? {
        // Non-bidding ads are marked inactive and keep adRef (null leaves it as it is).
        return if (LevelPlayAdResolver.isBidding(adNetworkParams.adRef)) {
            adNetworkParams.isActive = true
            // adObject gets the found ad's server data, or null when nothing matched; the found
            // object itself is returned.
            findLevelPlayAd().apply {
                adNetworkParams.adObject = extractServerData(this)
            }
        } else {
            adNetworkParams.isActive = false
            null
        }
    }

    // Picks the first loaded IronSource rewarded entry whose key contains the ad id
    private fun findLevelPlayAd(): Any? {
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            return null
        }
        val adInfo = LevelPlayAdResolver.toLevelPlayAdInfo(adNetworkParams.adRef)
        val adId = adInfo?.getAdId() ?: return null
        val cachedObject = LevelPlayAdResolver.getOrCreateCachedAdObject()
        // Searches one level into the cache for a value whose string contains adId and casts it to
        // a map. The first entry whose key holds both adId and "rewardedVideo-IronSource" and that
        // loaded successfully yields the adapter data.
        return cachedObject?.let { ReflectionHelper.search(it, 1) { field -> field.toString().contains(adId) } }?.first?.let {
            it as Map<*, *>
        }?.asSequence()?.filter { entry ->
            val fullKey = entry.key.toString()
            fullKey.contains(adId) &&
                fullKey.contains("rewardedVideo-IronSource") &&
                LevelPlayAdResolver.isLoadedSuccessfully(entry.value)
        }?.toList()?.firstOrNull()?.value?.let { adapterValue ->
            LevelPlayAdResolver.getAdapterData(adapterValue)
        }
    }

    private fun resolveMaxAd(): Any? {
        // With no bid response, the ad is marked inactive and adObject is cleared; adRef is
        // returned either way.
        val response = MaxAdHelper.getBidResponse(adNetworkParams.adRef)
        if (response != null) {
            adNetworkParams.isActive = true
            adNetworkParams.adObject = response
        } else {
            adNetworkParams.isActive = false
            adNetworkParams.adObject = null
        }
        return adNetworkParams.adRef
    }

    override fun createSession(): Nothing? {
        return null
    }
}
