/*
 * Finds the ad object to use for an interstitial, based on the mediator. MAX, AdMob, GAM, AdMost
 * and Gravite get a Vungle base ad. IronSource and LevelPlay get the Vungle placement map, read by
 * reflection from the mediation object, cached in extras and looked up by bid id. Every other
 * mediator uses adRef as it stands. createCallback supplies an interstitial adapter, and
 * createSession always returns null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource

class InterstitialAdObjectResolver(
    adNetworkParams: AdNetworkParams
) : AdSessionBase() {

    override val params: AdNetworkParams = adNetworkParams

    fun findInterstitialMap(
        unitAdaptersMap: Map<*, *>,
        fieldName: String,
    ): Map<*, *>? {
        // Returns null when the adapter map has no entry under the interstitial ad unit key.
        val interstitialObj = unitAdaptersMap[IronSource.AD_UNIT.INTERSTITIAL]
        return interstitialObj?.let {
            FieldAccessor.getFieldValue(it, fieldName, 1, Map::class.java)
        }
    }


    override fun createCallback(): AdEventListener2 {
        return InterstitialAdapterFactory().createAdapter(params)
    }

    override fun createSession(): Nothing? {
        return null
    }

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE ->
                VungleBaseAdProvider.createBaseAd(params.adRef, AdFormat.INTERSTITIAL, ReflectionId.VUNGLE_INTERSTITIAL_OBJECT)

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> resolveIronSourceObject()

            else -> params.adRef
        }
    }

    /**
     * A non-empty extras from an earlier call is checked first. If it has no entry for the bid,
     * resolveVungleObject runs again and refreshes extras. A null or empty extras goes straight to
     * resolution.
     */
    fun resolveIronSourceObject(): Any? {
        extras?.takeIf { it.isNotEmpty() }?.let { map ->
            (map[params.mediatorExtraData.bidId] ?: resolveVungleObject())?.let {
                return it
            }
        }

        return resolveVungleObject()
    }

    fun getConfig(): AdNetworkConfig? {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL) as? AdNetworkConfig
    }

    /**
     * Finds the Vungle adapter's placement map inside the mediation object,
     * stores it in [extras] and returns the entry for the current bid.
     */
    fun resolveVungleObject(): Any? {
        if (params.adRef == null) {
            return null
        }

        val vungleConfig = getConfig()
        // Uses 10 when the Vungle config, its levelPlayAdapter or md is missing.
        val config = vungleConfig?.levelPlayAdapter?.md ?: 10
        val reflectionResult =
            ReflectionHelper.findReflectionResult(
                params.adRef, "Vungle", config
            )
                ?: return null

        // Returns null when the field is missing or does not hold a Map.
        val mAdUnitAdapters = FieldAccessor.getFieldValue(
            reflectionResult.value, "mAdUnitAdapters", Map::class.java
        ) as? Map<*, *> ?: return null

        @Suppress("UNCHECKED_CAST")
        extras = (findInterstitialMap(mAdUnitAdapters, "mPlacementToInterstitialAd")
            ?.takeIf { it.isNotEmpty() }
            ?: findInterstitialMap(mAdUnitAdapters, "mInterstitialPlacementToListenerMap")) as? Map<String, Any>

        // Falls back to adRef when no map was found or the bid id has no entry.
        return extras?.get(params.mediatorExtraData.bidId) ?: params.adRef
    }
}
