/*
 * Turns a Bigo native ad into a JSONObject of its text fields, icon flag and video-controller
 * flag, and separately hands back any JSON a view holder already carries.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

class BigoNativeAdMapper : AdDataExtractor {
    override fun extractAdViewData(ad: Any): JSONObject? {
        // The class check runs before the type test, and any object that is not a Bigo NativeAd
        // yields null.
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.NativeAd") || ad !is NativeAd) return null
        return JSONObject().apply {
            put("title", ad.title)
            put("description", ad.description)
            put("action", ad.callToAction)
            // The "type" key is added only when the creative type is non-null.
            ad.creativeType?.name?.let { put("type", it) }
            put("advertiser", ad.advertiser)
            put("warning", ad.warning)
            put("hasIcon", ad.hasIcon())
            ad.videoController?.let {
                put("has_video_controller", true)
            }
        }
    }
    override fun extractAdData(
        nativeAd : Any,
        extractor: AdViewHolder<*>?
    ): JSONObject? {
        // The nativeAd argument is ignored; null comes back when the holder is null or its data is
        // not a JSONObject.
        return (extractor?.getData() as? JSONObject)
    }
}
