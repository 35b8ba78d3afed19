/*
 * Supplies the ad object for an ad served through a mediation SDK, choosing the lookup by the
 * mediator named in the params. For AdMob, GAM, MAX, AdMost and Gravite mediation it pulls a
 * Moloco fullscreen ad out of the ad reference by reflection. For IronSource and LevelPlay it
 * finds the matching bid server data and stores it on the params. The params object is shared
 * state: the LevelPlay paths write isActive and adObject on it rather than returning the data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.publisher.FullscreenAd

internal class AdNetworkInterceptor(
    val adNetworkParams: AdNetworkParams
) : AdSessionBase() {
    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): Nothing? = null

    override fun createCallback(): AdEventListener2 {
        return MolocoAdNetworkFactory().createAdapter(adNetworkParams)
    }

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                loadMolocoInterstitial()
            }

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                resolveLevelPlayAd()
            }

            else -> adNetworkParams.adRef
        }
    }

    private fun resolveLevelPlayAd(): Any? {
        return if (LevelPlayAdResolver.isLevelPlayInterstitial(adNetworkParams.adRef)) {
            fetchServerData()
        } else {
            loadLevelPlayAdData()
        }
    }

    /**
     * Returns null when the Moloco class is absent, so FullscreenAd is only touched after the
     * check; when reflection finds nothing it falls back to the raw ad reference.
     */
    private fun loadMolocoInterstitial(): Any? {
        if (
            ClassAvailability.isClassAvailable(
                "com.moloco.sdk.publisher.FullscreenAd"
            )
        ) {
            val adapter = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.MOLOCO, AdFormat.INTERSTITIAL
            ) as? MolocoInterstitialAdapter
            return ReflectionHelper.extract(
                ReflectionId.MOLOCO_INTERSTITIAL_OBJECT,
                FullscreenAd::class.java,
                adNetworkParams.adRef,
                adapter?.obj?.md ?: 0
            ) ?: adNetworkParams.adRef
        }
        return null
    }

    /**
     * The block always yields null, so createAdView returns null for LevelPlay interstitials. A
     * match sets isActive to true and adObject to the match; no match clears both.
     */
    private fun fetchServerData(): Any? {
        return JsonUtils2.runCatchingLogged {
            LevelPlayAdResolver.findBiddingServerData(
                adNetworkParams.adRef, ::isCorrectAdData
            )?.let {
                adNetworkParams.isActive = true
                adNetworkParams.adObject = it
            } ?: run {
                adNetworkParams.isActive = false
                adNetworkParams.adObject = null
            }
            null
        }
    }

    private fun loadLevelPlayAdData(): Any? {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return adNetworkParams.adRef
        }
        val adData =
            ReflectionHelper.extract(
                ReflectionId.MOLOCO_INTERSTITIAL_LEVELPLAY_OBJECT,
                AdData::class.java,
                BiddingManager.getInstance().currentAd(),
                3
            )
        // Unlike fetchServerData, missing server data leaves isActive and adObject as they were.
        adData?.serverData?.let {
            adNetworkParams.isActive = true
            adNetworkParams.adObject = it
        }
        return adNetworkParams.adRef
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")
            || identificationData !is AdData
        ) return false

        val auctionId = adNetworkParams.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val adUnitId: String? = identificationData.configuration?.get("adUnitId") as? String
        val serverData = identificationData.serverData
        // An ad matches on unit id, or on a non-empty auctionId from the mediator JSON appearing
        // in the server data; for example, auctionId "" never matches by auction. If adUnitId is
        // absent and placementId or bidId is null, null == null counts as a unit match.
        val adUnitsMatch =
            (adUnitId == adNetworkParams.mediatorExtraData.placementId ) || (adUnitId == adNetworkParams.mediatorExtraData.bidId)
        val auctionIdsMatch = auctionId.length >0 && serverData?.contains(auctionId) == true

        return adUnitsMatch || auctionIdsMatch
    }
}
