/*
 * Turns a Vungle NativeAd into JSON holding its texts and star rating, and returns prebuilt ad
 * data from an AdViewHolder when that data is a JSONObject.
 */
package p.haeg.adnetwork

import com.vungle.ads.NativeAd
import org.json.JSONObject

internal class VungleNativeJsonExtractor : AdDataExtractor {

    override fun extractAdViewData(nativeAd: Any): JSONObject? {
        // Returns null when the Vungle class is missing, but a non-NativeAd argument gives an
        // empty JSONObject.
        if (!ClassAvailability.isClassAvailable("com.vungle.ads.NativeAd")) return null

        return JSONObject().apply {
            (nativeAd as? NativeAd)?.let { ad ->
                put("description", ad.getAdBodyText())
                put("title", ad.getAdTitle())
                put("action_text", ad.getAdCallToActionText())
                put("ad_start_rating", ad.getAdStarRating())
                put("sponsored_text", ad.getAdSponsoredText())
            }
        }
    }

    override fun extractAdData(nativeAd: Any, extractor: AdViewHolder<*>?): JSONObject? {
        // Both a null holder and data that is not a JSONObject give null.
        return extractor?.getData() as? JSONObject
    }
}
