/*
 * Resolves the ad object and bid data for ads served through ironSource-related mediation. Which
 * path runs depends on the mediator SDK reported in params. MAX reads a bid response, while
 * ironSource and LevelPlay look up a cached UnityAds rewarded entry. Any other SDK falls back to
 * adRef. The MAX and LevelPlay paths also set params.isActive and params.adObject as side effects.
 * Callbacks come from an adapter factory created at construction and dropped on release.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class IronSourceAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    /**
     * This field is nullable so release can drop it, and after release createCallback returns
     * null.
     */
    private var adapterHelper: AdapterFactory? = AdNetworkAdapterFactory()

    /**
     * This runs after adapterHelper is assigned, because Kotlin runs initialisers and init blocks
     * in declaration order.
     */
    init {
        getCallback()
    }

    override fun createSession(): Nothing? {
        return null
    }

    override fun release() {
        adapterHelper = null
        super.release()
    }

    override fun createAdView(): Any? {
        // For example, an ADMOB mediator hits the else branch and gets params.adRef back
        // unchanged, with isActive and adObject untouched.
        return when (params.mediatorExtraData.getAdSdk()) {
            AdSdk.MAX -> loadMaxAd()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> loadLevelPlayAd()
            else -> params.adRef
        }
    }

    override fun createCallback(): AdEventListener2? {
        return adapterHelper?.createAdapter(params)
    }

    private fun loadLevelPlayAd(): Any? {
        // For a non-bidding ad the method returns null and sets isActive to false, but it leaves
        // params.adObject as it was.
        return if (LevelPlayAdResolver.isBidding(params.adRef)) {
            params.isActive = true
            // The found entry becomes the returned view, and its server data (or null) becomes
            // params.adObject.
            findAdInfoEntry().also {
                params.adObject = extractServerData(it)
            }
        } else {
            params.isActive = false
            null
        }
    }

    private fun loadMaxAd(): Any? {
        // When a bid response is found, the ad is marked active and the response is stored.
        // Otherwise both values are reset. In either case adRef itself is returned.
        MaxAdHelper.getBidResponse(params.adRef)?.also {
            params.isActive = true
            params.adObject = it
        } ?: let {
            params.isActive = false
            params.adObject = null
        }
        return params.adRef
    }

    private fun extractServerData(adObject: Any?): String? {
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return null
        }
        // The result is null when the object holds no AdData at index 0 or when getServerData
        // returns null.
        return ReflectionHelper.extract(AdData::class.java, adObject, 0)?.getServerData()
    }

    // Finds the first loaded UnityAds rewarded video entry for this ad id in the cached ad map
    private fun findAdInfoEntry(): Any? {
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            return null
        }
        // Any null step yields null for the whole lookup, including a search result whose first
        // element is not a Map. For example, with adId "abc", a key "abc_rewardedVideo-UnityAds"
        // matches only if its value also passes isLoadedSuccessfully.
        return LevelPlayAdResolver.toLevelPlayAdInfo(params.adRef)
            ?.getAdId()?.let { adId ->
                (LevelPlayAdResolver.getOrCreateCachedAdObject()?.let { cached -> ReflectionHelper.search(cached, 1) { field -> field.toString().contains(adId) } }
                    ?.first as? Map<*, *>)?.asSequence()?.filter {
                        it.key.toString().contains(adId) && it.key.toString()
                            .contains("rewardedVideo-UnityAds") && LevelPlayAdResolver.isLoadedSuccessfully(
                            it.value
                        )
                    }?.toList()?.firstOrNull()?.value?.let {
                        LevelPlayAdResolver.getAdapterData(it)
                    }
            }
    }
}
