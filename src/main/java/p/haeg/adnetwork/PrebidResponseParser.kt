/*
 * Parses a Prebid bid response taken from an ad view. For the first bid whose impid equals the
 * given uuid, it records the creative id and parses the ad markup. parseBidResponse checks that
 * the Prebid rendering class is present and that the ad type or id is still unknown, then
 * processSeatBids walks the seatbid entries and findMatchingBid scans each bid list.
 */
package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.text.TextUtils
import java.lang.ref.WeakReference

abstract class PrebidResponseParser(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(adNetworkParams) {

    @Throws(JSONException::class)
    fun parseBidResponse(adView: WeakReference<out Any?>, uuid: String) {
        if(ClassAvailability.isAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask")) {
            // Skips parsing once a response type is known and an ad id is set.
            if (responseType == AdDataType.UNKNOWN || TextUtils.isEmpty(adId)) {
                val prebidBundleString = extractPrebidUrl(adView)
                if (prebidBundleString != null) {
                    // Malformed JSON throws JSONException out of parseBidResponse, as the
                    // annotation declares.
                    processSeatBids(JSONObject(prebidBundleString), uuid)
                }
            }
        }
    }

    private fun processSeatBids(json: JSONObject, uuid: String) {
        json.optJSONArray("seatbid")?.let {
            for (i in 0 until it.length()) {
                // A seatbid entry with no bid array ends the whole scan, not just that entry.
                val bidArray = it.optJSONObject(i).optJSONArray("bid") ?: break
                val bindObject = findMatchingBid(bidArray, uuid)

                // Stops at the first match across all seats.
                if (bindObject != null) {
                    break
                }
            }
        }
    }

    private fun findMatchingBid(bidArray: JSONArray, uuid: String): JSONObject? {
        for (j in 0 until bidArray.length()) {
            val bidObject = bidArray.optJSONObject(j)

            // A missing impid reads as an empty string, so such a bid matches only an empty uuid.
            if (bidObject?.let { uuid == it.optString("impid") } == true) {
                creativeId = bidObject.optString("crid")
                parseAdMarkup(bidObject.optString("adm"))
                return bidObject
            }
        }
        return null
    }
}
