/*
 * Turns a Google Mobile Ads NativeAd into a JSONObject of its text fields, icon URI and image
 * URIs. It returns null when the class is missing or the object is not a NativeAd. extractAdData
 * ignores the ad and returns the JSONObject the holder already carries, if any.
 */
package p.haeg.adnetwork

import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONObject

internal class GoogleNativeAdJsonMapper : AdDataExtractor {

    override fun extractAdViewData(nativeAd: Any): JSONObject? {
        // The class check comes first, so the is NativeAd test never runs when the Google SDK is
        // absent.
        return if (ClassAvailability.isAvailable("com.google.android.gms.ads.nativead.NativeAd") && nativeAd is NativeAd) {
            toJson(nativeAd)
        } else {
            null
        }
    }

    private fun toJson(nativeAd: NativeAd): JSONObject? {
        try {
            val json = JSONObject()
            val icon: Uri? = nativeAd.icon?.uri
            // org.json drops a key whose value is null, so a missing icon or text field is simply
            // left out.
            json.put("icon", icon)
            json.put("advertiser", nativeAd.advertiser)
            json.put("body", nativeAd.body)
            json.put("callToActionText", nativeAd.callToAction)
            json.put("headline", nativeAd.headline)
            json.put("price", nativeAd.price)
            json.put("starRating", nativeAd.starRating)
            json.put("store", nativeAd.store)

            val imageList = nativeAd.images
            val size = imageList.size
            // Images are keyed by index, so two images add keys "0" and "1" beside the named
            // fields.
            for (i in 0 until size) {
                json.put(i.toString(), imageList[i].uri)
            }

            return json
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return null
    }

    override fun extractAdData(nativeAd: Any, extractor: AdViewHolder<*>?): JSONObject? {
        val data = extractor?.getData()
        return if (data is JSONObject) {
            data
        } else {
            null
        }
    }
}
