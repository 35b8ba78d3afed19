/*
 * Supplies the ad object for an IronSource interstitial, whichever mediator delivered it.
 * createAdView picks a lookup by the mediator's SDK: a MAX bid response, LevelPlay bidding server
 * data, or an IronSource ad found through reflection; any other mediator gets the raw ad
 * reference. The MAX and LevelPlay lookups record their outcome in params.isActive and
 * params.adObject. The reflected IronSource map is cached in the shared AdSessionBase.extras, so a
 * later instance can reuse what an earlier one stored.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class IronSourceInterstitialAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createCallback() = IronSourceInterstitialAdapter2(params)

    override fun createSession() = null

    override fun createAdView() = when (params.mediatorExtraData.adSdk) {
        AdSdk.MAX -> fetchMaxAd()
        AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
            if (LevelPlayAdResolver.isLevelPlayInterstitial(params.adRef)) fetchISInternalAdData()
            else fetchISAd()
        }

        else -> params.adRef
    }

    /**
     * A match marks params active and stores the matched data as adObject; no match marks them
     * inactive with no adObject. The block itself ends in null, so on this path the outcome lives
     * only in params.
     */
    private fun fetchISInternalAdData(): Any? = JsonUtils2.runCatchingLogged {
        LevelPlayAdResolver.findBiddingServerData(params.adRef, ::isCorrectAdData)?.let {
            params.isActive = true
            params.adObject = it
        } ?: run {
            params.isActive = false
            params.adObject = null
        }
        null
    }

    private fun fetchISAd(): Any? {
        // Cached demand source map from an earlier lookup
        AdSessionBase.extras?.get(params.mediatorExtraData.bidId)?.let {
            return it
        } ?: params.adRef?.run {
            // Otherwise it finds an object of an IronSource class within the ad reference and
            // reads its mDemandSourceToISAd map. It stores the whole map in the shared extras and
            // returns the entry keyed IronSource_ plus the bid id; a missing class, field or entry
            // ends in null.
            ReflectionHelper.search(this, 4) { it.javaClass.name.contains("IronSource") }?.let { result ->
                (ReflectionHelper.getValue("mDemandSourceToISAd", result.first, 0) as? Map<*, *>)?.let {
                    return JsonUtils2.runCatchingLogged {
                        AdSessionBase.extras = it as? Map<String, Any>
                        it["IronSource_${params.mediatorExtraData.bidId}"]
                    }
                }
            }
        }
        return null
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        // Checked first, so that AdData is not referenced when the IronSource SDK class is absent
        // at runtime.
        if (!ClassAvailability.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }
        val adData = identificationData as? AdData ?: return false
        val demandSourceName = "IronSource_${params.mediatorExtraData.bidId}"
        val auctionId = params.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val configuredName = adData.configuration?.get("demandSourceName") as? String
        val serverData = adData.serverData
        val matchesDemandSource = configuredName == demandSourceName
        val matchesAuction = auctionId.isNotEmpty() && serverData != null && serverData.contains(auctionId)
        // Either test suffices. With bid id b1, a configured demandSourceName of IronSource_b1
        // matches; otherwise an auctionId such as a7 matches when serverData contains a7, and an
        // empty or missing auctionId never matches this way.
        return matchesDemandSource || matchesAuction
    }

    private fun fetchMaxAd(): Any? {
        // The ad reference is returned whether or not a bid response exists; only isActive and
        // adObject record the outcome.
        MaxAdHelper.getBidResponse(params.adRef)?.let {
            params.isActive = true
            params.adObject = it
        } ?: apply {
            params.isActive = false
            params.adObject = null
        }
        return params.adRef
    }
}
