/*
 * Turns a BidMachine native ad into JSON holding its title, description, action text and video
 * flag, plus icon and image URLs when they exist. For ad data, it reuses whatever JSON the view
 * holder already holds.
 */
package p.haeg.adnetwork

import io.bidmachine.nativead.b_2
import org.json.JSONException
import org.json.JSONObject

internal class BidMachineNativeJsonExtractor : AdDataExtractor {

    @Throws(JSONException::class)
    override fun extractAdViewData(ad: Any): JSONObject? {
        // Both checks must pass. Any other ad type, or a missing NativeAd class, gives null.
        if (ClassAvailability.isAvailable("io.bidmachine.nativead.NativeAd") && ad is b_2) {
            return JSONObject().apply {
                put("title", ad.h())
                put("description", ad.e())
                put("action", ad.d())
                put("has_video", ad.hasVideo())
                // A missing icon or URL leaves the key out instead of storing null.
                ad.icon?.remoteUrl?.let { put("icon", it) }
                ad.mainImage?.remoteUrl?.let { put("image", it) }
            }
        } else {
            return null
        }
    }

    override fun extractAdData(
        nativeAd: Any, extractor: AdViewHolder<*>?
    ): JSONObject? {
        return extractor?.getData() as? JSONObject
    }
}
