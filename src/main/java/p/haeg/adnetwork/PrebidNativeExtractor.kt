/*
 * Turns a Prebid native ad into a flat JSON object of its assets, or returns the data already held
 * by an AdViewHolder. Both methods return null for inputs they cannot handle.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import org.prebid.mobile.NativeImage
import org.prebid.mobile.PrebidNativeAd

internal class PrebidNativeExtractor : AdDataExtractor {

    companion object {
        private const val ICON = "icon"
        private const val TITLE = "title"
        private const val BODY = "body"
        private const val CALL_TO_ACTION_TEXT = "callToActionText"
        private const val DESCRIPTION = "description"
        private const val IMAGE_URL = "imageUrl"
    }

    override fun extractAdViewData(nativeAd: Any): JSONObject? {

        if (nativeAd is PrebidNativeAd) {
            return try {
                JSONObject().apply {
                    put(ICON, nativeAd.iconUrl)
                    put(TITLE, nativeAd.title)
                    // The body key takes sponsoredBy, while the description goes under its own key
                    // below.
                    put(BODY, nativeAd.sponsoredBy)
                    put(CALL_TO_ACTION_TEXT, nativeAd.callToAction)
                    put(DESCRIPTION, nativeAd.description)
                    put(IMAGE_URL, nativeAd.imageUrl)

                    // Images are keyed by position ("0", "1", …), so they never clash with the
                    // named asset keys.
                    nativeAd.images.forEachIndexed { index, image: NativeImage ->
                        put(index.toString(), image.url)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                null
            }
        } else {
            return null
        }
    }

    override fun extractAdData(
        nativeAd: Any,
        extractor: AdViewHolder<*>?
    ): JSONObject? {
        // nativeAd is ignored here; the result is null when extractor is null or its data is not a
        // JSONObject.
        return extractor?.getData() as? JSONObject
    }
}
