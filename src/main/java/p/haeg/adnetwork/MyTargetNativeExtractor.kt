/*
 * Turns a myTarget NativeAd's banner fields into a flat JSON object. Ad data itself is taken from
 * the view holder's cached JSON.
 */
package p.haeg.adnetwork

import com.my.target.nativeads.NativeAd
import org.json.JSONObject

internal class MyTargetNativeExtractor : AdDataExtractor {

    override fun extractAdViewData(nativeAd: Any): JSONObject {
        return JSONObject().apply {

            // A non-NativeAd input or a missing banner yields an empty object.
            val ad = nativeAd as? NativeAd

            ad?.banner?.let {
                // JSONObject.put with a null value drops the key, so absent text fields are simply
                // omitted.
                put("description", it.description)
                put("category", it.category)
                put("domain", it.domain)
                put("action_text", it.ctaText)
                put("title", it.title)
                put("has_video", it.hasVideo())

                // Icon
                it.icon?.url?.takeIf { url -> url.isNotBlank() }?.let { url ->
                    put("icon", url)
                }

                // Image
                it.image?.url?.takeIf { url -> url.isNotBlank() }?.let { url ->
                    put("image", url)
                }
            }
        }
    }

    override fun extractAdData(nativeAd: Any, extractor: AdViewHolder<*>?): JSONObject? {
        // Null when there is no holder or its data is not a JSONObject.
        return extractor?.getData() as? JSONObject
    }
}
