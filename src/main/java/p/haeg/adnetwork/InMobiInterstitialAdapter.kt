/*
 * Finds the InMobi interstitial object behind an ad reference, choosing the route by the mediator
 * in the params. The MAX, MESON/ADMOST/GRAVITE and ADMOB/GAM routes return adRef itself when it
 * already is an InMobiInterstitial; otherwise they extract one by reflection, using md values from
 * the InMobi interstitial config. The IronSource route walks the mediation SDK's adapter maps and
 * stores the map it used in the shared AdSessionBase.extras, which later IronSource lookups check
 * first by bid id. Any other mediator gets adRef unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.IronSource

class InMobiInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams = adNetworkParams

    @Suppress("UNCHECKED_CAST")
    private fun extractFromData(data: Map<*, *>): Any? {
        // Stores the whole map, shared across sessions, even when no bid id matches; the cast is
        // unchecked, so any map is kept.
        AdSessionBase.extras = data as? Map<String, Any>
        // With bidId b1, a map holding b1 gives that entry; otherwise adRef comes back, so the
        // result is null only when adRef is.
        return data[params.mediatorExtraData.bidId] ?: params.adRef
    }

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX -> createMaxInterstitial()
            AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE ->
                createInMobiInterstitial()

            AdSdk.ADMOB, AdSdk.GAM ->
                createInMobiMiddleListener()

            AdSdk.IRONSOURCE -> findIronSourceAd()
            else -> params.adRef
        }
    }

    private fun getInterstitialAdapter() =
        AdapterManager.getDefaultInstance().getAdObject(AdSdk.INMOBI, AdFormat.INTERSTITIAL)
            as? AdMobInterstitialConfig

    private fun findIronSourceAd(): Any? {
        // A map saved by an earlier lookup answers first, when it holds this bid id.
        AdSessionBase.extras?.let {
            val data = it[params.mediatorExtraData.bidId]
            if (data != null) {
                return data
            }
        }
        (params.adRef ?: return null).let { object1 ->
            ReflectionHelper.findReflectionResult(object1, "InMobi", 4)?.let { reflectionResult ->
                FieldAccessor.getFieldValue(
                    reflectionResult.value,
                    "mAdUnitAdapters",
                    Map::class.java
                )?.let { map ->
                    @Suppress("UNCHECKED_CAST")
                    (map as Map<Any, Any>)[IronSource.AD_UNIT.INTERSTITIAL]?.let { interstitialAd ->
                        // primary data source
                        val interstitialPlacementToAdMap =
                            FieldAccessor.getFieldValue(
                                interstitialAd,
                                "placementToInterstitialAd",
                                2,
                                Map::class.java
                            ) as? Map<*, *>

                        // The listener map is tried only if this map is absent or empty, or
                        // extraction gives null; because extraction falls back to adRef, that last
                        // case needs a null adRef.
                        if (interstitialPlacementToAdMap != null) {
                            if (interstitialPlacementToAdMap.isNotEmpty()) {
                                extractFromData(interstitialPlacementToAdMap)?.let { data ->
                                    return data
                                }
                            }
                        }

                        // fallback data source
                        val interstitialPlacementToListenerMap =
                            FieldAccessor.getFieldValue(
                                interstitialAd,
                                "interstitialPlacementToListenerMap",
                                0,
                                Map::class.java
                            ) as? Map<*, *>

                        if (interstitialPlacementToListenerMap != null) {
                            if (interstitialPlacementToListenerMap.isNotEmpty()) {
                                extractFromData(interstitialPlacementToListenerMap)?.let { data ->
                                    return data
                                }
                            }
                        }
                        // Reached once the interstitial entry exists but neither map yields an
                        // object.
                        return params.adRef
                    }
                }
            }
        }
        // Reached when adRef is null or any step of the reflection chain finds nothing.
        return null
    }

    private fun createInMobiInterstitial(): Any? {
        // Checked before the type test below touches the InMobiInterstitial class.
        if (!ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            return null
        }
        params.adRef.let {
            if (it is InMobiInterstitial) {
                // the object already exists
                return params.adRef
            }
        }
        return ReflectionHelper.extract(
            ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
            InMobiInterstitial::class.java,
            params.adRef,
            getInterstitialAdapter()?.objConfig?.md ?: 0
        )
    }

    private fun createInMobiMiddleListener(): Any? {
        // Both InMobi classes used below must be loadable, or null is returned.
        if (!ClassAvailability.isClassAvailable("com.inmobi.ads.listeners.InterstitialAdEventListener") ||
            !ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiInterstitial")
        ) {
            return null
        }
        params.adRef.let {
            if (it is InMobiInterstitial) {
                return params.adRef
            }
        }

        // Two hops: the event listener is pulled out of adRef using mObjConfig's md, then the
        // interstitial is pulled out of that listener using objConfig's md; without the config the
        // result is null.
        getInterstitialAdapter()?.let {
            val inMobiListener = ReflectionHelper.extract(
                ReflectionId.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                InterstitialAdEventListener::class.java,
                params.adRef,
                it.mObjConfig?.md ?: 0
            )

            return ReflectionHelper.extract(
                ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                InMobiInterstitial::class.java,
                inMobiListener,
                it.objConfig?.md ?: 0
            )
        }

        return null
    }

    private fun createMaxInterstitial(): Any? {
        // Runs before the class check, so the first ad is parsed even when InMobi is absent.
        AdSetResponseParser.parseFirstAd(params)

        if (!ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            return null
        }

        params.adRef.let {
            if (it is InMobiInterstitial) {
                // the object already exists
                return params.adRef
            }
        }

        return ReflectionHelper.extract(
            ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
            InMobiInterstitial::class.java,
            params.adRef,
            getInterstitialAdapter()?.objConfig?.md ?: 0
        )
    }

    override fun createCallback(): AdEventListener2 {
        // Each call builds a new factory and a new callback.
        return AdNetworkFactoryImpl().createAdapter(params)
    }

    override fun createSession(): AdPair? = null
}
