/*
 * Links an ironSource-family ad to the SDK's ad session. The callback comes from an adapter
 * factory, and the ad view step looks up the bid or server data for whichever mediator is in use.
 * Each lookup writes isActive and adObject together into the shared AdNetworkParams, so a later
 * reader sees either found data or an inactive state with null.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class IronSourceAdapter2(
    private val adNetworkParams: AdNetworkParams,
) : AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    private var adapterFactory: AdapterFactory? =
        AdapterFactoryImpl()

    init {
        // adapterFactory's initializer is declared above this block, so it has already run when
        // this call is made.
        getCallback()
    }

    override fun createSession(): AdPair? {
        return null
    }

    override fun createCallback(): AdEventListener2? = adapterFactory?.createAdapter(params)

    override fun createAdView(): Any? {
        // Example: AdSdk.MAX runs the bid response lookup and returns adRef; any SDK other than
        // MAX, IRONSOURCE and LEVELPLAY gets adRef back with no lookup.
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX -> resolveMaxData()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> resolveIronSourceData()
            else -> params.adRef
        }
    }

    override fun release() {
        // Once cleared, createCallback returns null instead of creating an adapter.
        adapterFactory = null
        super.release()
    }


    private fun resolveIronSourceData(): Any? {
        // LevelPlay interstitials are found by searching with isCorrectAdData; other ads are
        // looked up by bidId.
        return if (LevelPlayAdResolver.isLevelPlayInterstitial(params.adRef)) {
            resolveAuctionData()
        } else {
            resolveZoneData()
        }
    }

    private fun resolveMaxData(): Any? {
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.let {
            adNetworkParams.isActive = true
            adNetworkParams.adObject = it
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.adObject = null
        }
        return adNetworkParams.adRef
    }

    private fun resolveAuctionData() = runCatchingLogged {
        val instanceData =
            LevelPlayAdResolver.findBiddingServerData(adNetworkParams.adRef, ::isCorrectAdData)

        if (instanceData != null) {
            adNetworkParams.isActive = true
            adNetworkParams.adObject = instanceData
        } else {
            adNetworkParams.isActive = false
            adNetworkParams.adObject = null
        }

        // The block ends in null, so the lookup result is kept only in adNetworkParams.
        null
    }

    private fun resolveZoneData() = runCatchingLogged {

        val jsonUtils = LevelPlayAdResolver.getInstanceServerData(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData.bidId
        )
        if (jsonUtils != null) {
            adNetworkParams.isActive = true
            adNetworkParams.adObject = jsonUtils
        } else {
            adNetworkParams.isActive = false
            adNetworkParams.adObject = null
        }

        null
    }

    // Matches by zone id, or by the auction id found inside the server data.
    fun isCorrectAdData(identificationData: Any?): Boolean {
        // The class check comes first, so the AdData type test is reached only when that class can
        // be loaded.
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }

        if (identificationData !is AdData) {
            return false
        }

        // A missing jsonData or auctionId gives an empty string, which turns off the server data
        // match below.
        val auctionId: String = params.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val zoneId: String? = identificationData.configuration?.get("zoneId") as? String
        val serverData: String? = identificationData.serverData

        // Example: with bidId "b1", placementId "p1" and zoneId "p1" this is true; a null zoneId
        // matches only if bidId or placementId is also null.
        val isZoneIdContainsAuctionUnit = (zoneId == params.mediatorExtraData.bidId) ||
                (zoneId == params.mediatorExtraData.placementId)
        val isServerDataContainsAuctionId = auctionId.isNotEmpty() && serverData != null &&
                (serverData.contains(auctionId))

        return isZoneIdContainsAuctionUnit || isServerDataContainsAuctionId
    }

}
