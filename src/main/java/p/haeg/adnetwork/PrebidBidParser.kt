/*
 * Finds the Prebid bid behind an ad and records its details. parseBidsFromAd runs only when the
 * Prebid rendering networking class is available and either the response type is unknown or the ad
 * id is blank. It pulls a response string from the ad view, parses it as JSON and walks the
 * seatbid entries, where findMatchingBid picks a bid. A non-blank uuid must equal a cache id or
 * hb_uuid; a blank uuid takes the first bid with complete targeting. The winner's crid becomes
 * creativeId and its adm goes to parseAdMarkup, while header-bidding properties land in
 * mediatorExtraData, which adViewData exposes.
 */
package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class PrebidBidParser(adnetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adnetworkParams) {

    @Throws(JSONException::class)
    protected fun parseBidsFromAd(adView: WeakReference<out Any?>, uuid: String) {
        if (ClassAvailability.isAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask") &&
            (responseType == AdDataType.UNKNOWN || adId.isBlank())) {
            // Returns without parsing when no string is extracted. A malformed string makes the
            // JSONObject constructor throw JSONException to the caller.
            val prebidUrl = extractPrebidUrl(adView) ?: return
            val jsonObj = JSONObject(prebidUrl)
            parseSeatBids(jsonObj, uuid)
        }
    }

    private fun parseSeatBids(jsonObject: JSONObject, uuid: String) {
        val seatBidArray = jsonObject.optJSONArray("seatbid") ?: return

        for (index in 0 until seatBidArray.length()) {
            val seatBidItem = seatBidArray.optJSONObject(index)
            // A seat without a "bid" array ends the whole scan, not just that seat. The scan also
            // stops at the first seat with a match, so later seats are never examined.
            val bid = seatBidItem.optJSONArray("bid") ?: return
            findMatchingBid(bid, uuid)
                ?.let { return }
        }
    }

    private fun findMatchingBid(bidArray: JSONArray, uuid: String): JSONObject? {
        for (i in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(i) ?: continue
            val extJsonObj = bidItem.optJSONObject("ext")
            val prebidJsonObj = extJsonObj?.optJSONObject("prebid")
            val targeting = prebidJsonObj?.optJSONObject("targeting")

            // With a blank uuid the first bid with valid targeting wins; matching by id is
            // attempted only for a non-blank uuid.
            if (uuid.isBlank() && isValidTargeting(targeting, extJsonObj, bidItem)) {
                return processWinningBid(bidItem)
            }

            // The "Prebid_" prefix is dropped, so "Prebid_abc" compares as "abc". optString gives
            // "" for a missing key, so an absent field never equals a non-blank uuid.
            val cacheIdLocal = targeting?.optString("hb_cache_id_local")?.removePrefix("Prebid_")
            val cacheId = targeting?.optString("hb_cache_id")
            val hbUuid = targeting?.optString("hb_uuid")

            if (uuid.isNotBlank() && (uuid == cacheIdLocal || uuid == cacheId || uuid == hbUuid)) {
                return processWinningBid(bidItem)
            }
        }
        return null
    }


    /**
     * Because of the short-circuit above, this runs only for a blank uuid. It overwrites
     * mediatorExtraData on every bid with targeting, even when it returns false, so the last
     * examined bid's values remain. Bids matched by uuid never pass through here and leave
     * mediatorExtraData as it was.
     */
    private fun isValidTargeting(targeting: JSONObject?, extJsonObj: JSONObject?, bidItem: JSONObject?): Boolean {
        if (targeting == null) return false
        return try {
            val targetingHbPb = targeting.optString("hb_pb")
            mediatorExtraData = HeaderBiddingProperties(
                targeting.optString("hb_bidder"),
                "prebid",
                extJsonObj?.optDouble("origbidcpm"),
                extJsonObj?.optString("origbidcur"),
                bidItem?.optString("crid")
            )
            val hbCacheId = targeting.optString("hb_cache_id")
            val isValidPb = !targetingHbPb.isNullOrBlank()
            val isValidBiddingName = !mediatorExtraData?.biddingName.isNullOrBlank()
            val isValidCacheId = !hbCacheId.isNullOrBlank()
            // All three fields must be non-blank. For example, a bid with hb_pb and hb_bidder set
            // but an empty hb_cache_id is rejected.
            isValidPb && isValidBiddingName && isValidCacheId
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            false
        }
    }

    /**
     * The caller only checks the returned object for non-null, to stop scanning.
     */
    private fun processWinningBid(bidItem: JSONObject): JSONObject {
        creativeId = bidItem.optString("crid")
        parseAdMarkup(bidItem.optString("adm"))
        return bidItem
    }

    override val adViewData: HeaderBiddingProperties? get() = mediatorExtraData
}
