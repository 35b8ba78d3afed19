package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * Adapter for Fyber rewarded ads.
 *
 * This adapter is responsible for finding and providing Fyber ad views and handlers
 * for tracking and reporting.
 *
 * @param adNetworkParams The parameters related to the ad network.
 */
internal class FyberRewardedNetworkAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    /**
     * Callbacks come from a Fyber-specific handler factory built from the same adNetworkParams.
     */
    override fun createCallback(): AdEventListener2 {
        return FyberHandlerFactory().createAdapter(adNetworkParams)
    }

    override fun createAdView(): Any? {
        // Under LevelPlay or IronSource mediation adRef is a mediation object rather than the
        // Fyber ad, so the Fyber object is looked up in the mediator's cached adapters; it is null
        // when that lookup fails.
        val internalAdViewTobeUsed = when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                findLevelPlayAdObject()
            }

            else ->
                adNetworkParams.adRef
        }
        return internalAdViewTobeUsed
    }

    override fun createSession(): AdPair? = null

    /**
     * Helper function to find an Fyber ad object if the parent is IronSource.
     *
     * @return The found Fyber ad object or null.
     */
    fun findLevelPlayAdObject(): Any? {
        // Returns null when the IronSource adapter wrapper class is not on the classpath, so the
        // lookup below never runs without LevelPlay.
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null

        val levelPlayParent = LevelPlayAdResolver.toLevelPlayAdInfo(adNetworkParams.adRef)
        val levelPlayAdId = levelPlayParent?.adId ?: return null
        val levelPlayObject = LevelPlayAdResolver.getOrCreateCachedAdObject()
        // The resolved value is cast to a map of adapter entries; a missing value gives null and
        // the function returns null.
        val result = ReflectionHelper.findByKey(ReflectionId.UNCACHEABLE, levelPlayObject, levelPlayAdId, 0)?.value
        // Only the first entry matching the ad id, the Fyber rewarded key and a successful load is
        // used.
        val matchedAdapterWrapper = (result as Map<*, *>?)?.asSequence()
            ?.filter(AdIdEntryFilter(levelPlayAdId)::matches)
            ?.toList()
            ?.firstOrNull()
        return matchedAdapterWrapper?.let { LevelPlayAdResolver.getAdapterData(it) }
    }
}
