package p.haeg.adnetwork

import java.lang.ref.WeakReference

/**
 * Reads the hb_cache_id targeting value from the ad object and uses it to match bids.
 */
internal class PrebidCacheId(adNetworkParams: AdNetworkParams, val reflectionId: ReflectionId) : PrebidBidParser(adNetworkParams) {

    var cacheId: String? = null

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            // A missing cache id is passed as an empty string; parse failures are dropped without
            // logging.
            parseBidsFromAd(adView, cacheId ?: "")
        } catch (e: Exception) {
            // Errors are ignored here
        }
    }

    fun readCacheId() {
        val adObject = adNetworkParams.adRef
        var bidId: Any? = null
        if (adObject != null) {
            val md = prebidConfig?.getAdUuidConfig()?.md
            bidId = ReflectionHelper.findByKey(reflectionId, adObject, "hb_cache_id", md)?.value
        }
        // Only a String under hb_cache_id (in the targeting map) sets the id; anything else
        // leaves it null.
        cacheId = bidId as? String
    }

    init {
        try {
            // Read once at construction; errors are logged and cacheId stays null.
            readCacheId()
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

}
