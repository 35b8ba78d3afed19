/*
 * Turns a Pangle native ad's fields into JSON for view data, while ad data is taken from the
 * holder's stored object instead.
 */
package p.haeg.adnetwork

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONException
import org.json.JSONObject

class PangleNativeAdSerializer : AdDataExtractor {
    @Throws(JSONException::class)
    override fun extractAdViewData(nativeAd: Any): JSONObject? {
        // Returns null when the object isn't a PAGNativeAd or has no nativeAdData.
        return (nativeAd as? PAGNativeAd)?.run {
            val data = nativeAdData
            data?.run {
                JSONObject().apply {
                    put("icon", icon.imageUrl)
                    put("description", description)
                    put("title", title)
                    put("buttonText", buttonText)
                    put("mediaType", mediaType.name)
                }
            }
        }
    }

    override fun extractAdData(nativeAd: Any, extraData: AdViewHolder<*>?): JSONObject? {
        // Returns null unless the holder's data is already a JSONObject.
        return extraData?.getData() as? JSONObject
    }
}
