/*
 * Finds the Mintegral ad object behind an ad reference, choosing the lookup by the mediation SDK
 * recorded in the request's mediator data. MAX, ADMOST and GRAVITE read an interstitial video
 * handler. ADMOB and GAM read from whichever Mintegral AdMob adapter class is loaded. MESON reads
 * a bid video handler. IRONSOURCE and LEVELPLAY go through LevelPlay resolution, and any other SDK
 * gets the raw ad reference. The handler, AdMob and campaign lookups return null when their class
 * is absent. LevelPlay results are cached in the shared AdSessionBase.extras, keyed by bid id.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.AbstractAdapter
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler
import com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd

class MintegralAdObjectProvider(override val params: AdNetworkParams) : AdSessionBase() {
    private val adNetworkParams: AdNetworkParams
        get() = params

    /**
     * No session object exists for this network; the Nothing? return type allows only null.
     */
    override fun createSession(): Nothing? = null

    override fun createCallback(): AdEventListener2 = AdEventWrapper(adNetworkParams)

    /**
     * Resolves the Mintegral ad object held by a LevelPlay adapter, preferring the one
     * already cached for the request's bid id.
     */
    fun resolveInterstitialAd(interstitialAd: Any?): Any? {
        // A cache hit for this bid id skips all reflection. A null bid id never matches, because
        // extractFirstAdObject stores only non-null ids.
        AdSessionBase.extras?.get(adNetworkParams.mediatorExtraData.bidId)?.let { return it }

        // If either class is missing, the input is returned unchanged rather than null.
        if (!ClassAvailability.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")
            || !ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.AbstractAdapter")
        ) return interstitialAd

        val interstitial = interstitialAd ?: return null
        // Walks the object graph of the input up to the given depth, looking for a value whose
        // class name contains "Mintegral". It wraps the first element of the match, and returns
        // null when nothing matches.
        val result = ReflectionHelper.search(interstitial, 4) { it.javaClass.name.contains("Mintegral") }
            ?.let { ReflectionResult(it.first, "Mintegral") } ?: return null

        val interstitialMap = FieldAccessor.getFieldValue(
            result.value,
            "mInterstitialPlacementIdToHandler", 4, Map::class.java
        )
        // Interstitial handlers take priority. If the map is empty, or extraction gives null, the
        // lookup falls through to the rewarded video listeners.
        if (interstitialMap != null && interstitialMap.isNotEmpty()) {
            extractFirstAdObject(interstitialMap)?.let { return it }
        }

        return extractRewardedVideoObject(result)
    }

    override fun createAdView(): Any? = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.MAX -> getMintegralVideoHandler()
        AdSdk.ADMOB -> getAdmobInterstitialObject()
        AdSdk.IRONSOURCE -> getLevelPlayObject()
        AdSdk.ADMOST -> getMintegralVideoHandler()
        AdSdk.MESON -> getBidVideoHandler()
        AdSdk.LEVELPLAY -> getLevelPlayObject()
        AdSdk.GAM -> getAdmobInterstitialObject()
        AdSdk.GRAVITE -> getMintegralVideoHandler()
        else -> adNetworkParams.adRef
    }

    /**
     * Returns the first value of [dataMap] and caches it under the request's bid id.
     * Falls back to the ad reference when there is no value or no bid id.
     */
    fun extractFirstAdObject(dataMap: Map<*, *>): Any? {
        // Only the first value in the map's iteration order is used. For example, {"p1" to h1,
        // "p2" to h2} with bid id "b" caches and returns h1.
        val first = dataMap.values.firstOrNull()
        if (first != null) {
            val bidId = adNetworkParams.mediatorExtraData.bidId
            if (bidId != null) {
                // Replaces the whole extras map, so only the latest bid id stays cached.
                AdSessionBase.extras = mapOf(bidId to first)
                return first
            }
        }
        // Reached for an empty map, a null first value or a null bid id; nothing is cached in
        // those cases.
        return adNetworkParams.adRef
    }

    fun extractRewardedVideoObject(result: ReflectionResult<Any>): Any? {
        val rvMap = FieldAccessor.getFieldValue(
            result.value,
            "mRewardedVideoPlacementIdToSmashListener", 0, Map::class.java
        )
        // Returns null when the listener map field can't be read.
        return rvMap?.let { extractFirstAdObject(it) }
    }

    fun getAdmobInterstitialObject(): Any?{
        val ad = adNetworkParams.adRef
        return when {
            // The MBridge custom adapter is checked first, so it wins when both adapter classes
            // are loaded. Both branches use the same ReflectionId and differ only in the final
            // argument.
            ClassAvailability.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative") ->
                ReflectionHelper.extract(
                    ReflectionId.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                    MBridgeCustomAdapterInterstitialVideoNative::class.java,
                    ad, 6
                )

            ClassAvailability.isClassAvailable("com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd") ->
                ReflectionHelper.extract(
                    ReflectionId.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                    MintegralInterstitialAd::class.java,
                    ad, 9
                )

            else -> null
        }
    }

    fun getMintegralVideoHandler(): Any? {
        if (!ClassAvailability.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler"))
            return null

        // The Mintegral config is fetched only after the class check passes, so a missing SDK
        // never reaches its cast.
        return ReflectionHelper.extract(
            ReflectionId.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
            MBInterstitialVideoHandler::class.java, adNetworkParams.adRef,
            getMintegralConfig().getVideoHandlerDetails().md
        )

    }

    fun getBidVideoHandler(): Any? {
        if (!ClassAvailability.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler"))
            return null

        // This extract overload takes no ReflectionId, only the target class, the reference and a
        // number.
        return ReflectionHelper.extract(
            MBBidInterstitialVideoHandler::class.java, adNetworkParams.adRef, 3
        )
    }

    fun getLevelPlayObject(): Any? {
        // With a supported LevelPlay version, the wrapped ad object is resolved first and then
        // passes through the bid-id cache and the adapter-map search.
        if (LevelPlayAdResolver.isVersionSupported()) {
            val levelplayAdObject = LevelPlayAdResolver.resolveAdObject(
                adNetworkParams.adRef, AdSdk.MINTEGRAL
            )
            return resolveInterstitialAd(levelplayAdObject)
        }

        // Otherwise, LevelPlay interstitial references go to the CampaignEx lookup, and everything
        // else goes through resolveInterstitialAd with the raw reference.
        return if (LevelPlayAdResolver.isLevelPlayInterstitial(adNetworkParams.adRef))
            getCampaignObject()
        else
            resolveInterstitialAd(adNetworkParams.adRef)
    }

    fun getCampaignObject(): CampaignEx? {
        if (!ClassAvailability.isClassAvailable("com.mbridge.msdk.foundation.entity.CampaignEx"))
            return null

        return ReflectionHelper.extract(
            ReflectionId.MINTEGRAL_INTERSTITIAL_LEVELPLAY_OBJECT,
            CampaignEx::class.java,
            adNetworkParams.adRef,
            getMintegralConfig().getLevelPlayObjectDetails()?.md ?: 14
        )
    }

    fun getMintegralConfig(): MintegralConfig {
        // Throws ClassCastException if the stored interstitial config is not a
        // MintegralConfig.
        return AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL
        ) as MintegralConfig
    }
}
