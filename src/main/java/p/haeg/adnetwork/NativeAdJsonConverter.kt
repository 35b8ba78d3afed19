/*
 * Turns AppLovin MaxAd objects into JSON for the ad-data pipeline. extractAdViewData copies native
 * asset fields and network, placement and revenue details into a flat object, and leaves it empty
 * for anything that is not a MaxAd. extractAdData works on the holder's stored data instead. When
 * that data is a JSONObject, it walks ortb_response.value.native, and if the final key is missing
 * it nests the value object under a new "native" key, changing the input in place.
 */
package p.haeg.adnetwork

import com.applovin.mediation.MaxAd
import org.json.JSONException
import org.json.JSONObject

class NativeAdJsonConverter: AdDataExtractor {

    @Throws(JSONException::class)
    override fun extractAdViewData(nativeAd: Any): JSONObject {
        val nativeAdJson = JSONObject()
        (nativeAd as? MaxAd)?.apply {
            this.nativeAd?.apply {
                icon?.apply {
                    nativeAdJson.put("icon", uri)
                }
                nativeAdJson.put("advertiser", advertiser)
                nativeAdJson.put("body", body)
                nativeAdJson.put("callToActionText", callToAction)
                nativeAdJson.put("mediaContentAspectRatio", mediaContentAspectRatio)
                nativeAdJson.put("title", title)
            }
            nativeAdJson.put("dspName", dspName)
            nativeAdJson.put("dspId", dspId)
            nativeAdJson.put("networkName", networkName)
            nativeAdJson.put("networkPlacement", networkPlacement)
            nativeAdJson.put("placement", placement)
            nativeAdJson.put("revenue", revenue)
            nativeAdJson.put("revenuePrecision", revenuePrecision)
            nativeAdJson.put("adReviewCreativeId", adReviewCreativeId)
            // Written as width x height, for example "320x50".
            nativeAdJson.put("size", "${size.width}x${size.height}")
        }
        return nativeAdJson
    }

    override fun extractAdData(nativeAd: Any, extractor: AdViewHolder<*>?): JSONObject? {
        if(extractor?.getData() !is JSONObject) return null
        return wrapOrtbResponse(extractor.getData() as JSONObject)
    }

    private fun wrapOrtbResponse(ortbResponse: JSONObject): JSONObject {
        try {
            val pathSegments = ORTB_PATH.split(".")
            var current = ortbResponse
            // Example: {ortb_response:{value:{title:..}}} descends through ortb_response and
            // value, finds no native, and becomes {ortb_response:{value:{native:{title:..}}}}. A
            // response that is already wrapped is returned unchanged.
            pathSegments.forEachIndexed { index, key ->
                if (current.has(key)) {
                    current = current.getJSONObject(key)
                    // This only moves on to the next segment; the return below leaves the whole
                    // function.
                    return@forEachIndexed
                } else if (index == pathSegments.lastIndex) {  // Last segment
                    val wrappedObject = JSONObject().put("native", current)
                    ortbResponse.getJSONObject("ortb_response").put("value", wrappedObject)
                    return ortbResponse
                }
            }
        } catch (e: Exception) {
            // When ortb_response itself is absent, getJSONObject in the final put throws; the
            // error is logged and the input is returned unchanged.
            ErrorLogger.log(e)
            return ortbResponse
        }
        return ortbResponse
    }

    private companion object {
        private const val ORTB_PATH = "ortb_response.value.native"
    }
}
