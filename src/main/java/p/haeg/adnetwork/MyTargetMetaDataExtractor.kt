/*
 * Pulls creative metadata out of a myTarget ad object by reflection for the blocking pipeline.
 * setAdView fetches an inner object named by the config. parseAdType then decides between HTML and
 * JSON markup. parseAdId either records the MRAID source URL or builds a JSON description with
 * text, video or image URLs and picks the NativeAdType. Results sit in mutable fields read through
 * getData, adSlot, metaDataSource and platform, and a non-blank adId marks a finished parse, so
 * later setAdView calls do nothing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList

internal class MyTargetMetaDataExtractor(
    val adFormat: AdFormat,
    val config: AdNetworkConfigHolder?
) :
    AdMetaDataExtractor<Any>() {

    var adType = NativeAdType.NATIVE_AD
    var contentType = CreativeType3.NORMAL
    var markupType = AdDataType.UNKNOWN
    var jsonData: JSONObject? = null
    var sourceUrl: String? = null
    var videoUrl: String? = null
    override var adId = ""

    override fun getData(): JSONObject? = jsonData
    override val extractorName: String get() = adId

    override fun setAdView(adView: WeakReference<Any>) {
        // adId doubles as the done flag: once an id was parsed, repeated calls skip all
        // reflection.
        if (adId.isNotBlank()) return
        if (ClassAvailability.isAvailable("com.my.target.common.BaseAd").not()) return
        val adObj = when (adFormat) {
            // Banners accept any referenced object; other formats need a BaseAd, and a cleared
            // reference or wrong type returns.
            AdFormat.BANNER -> adView.get()
            else -> adView.get() as? BaseAd
        } ?: return
        // Without config data nothing is parsed and adId stays blank, so the next call tries
        // again.
        config?.data?.let { stringDetails ->
            ReflectionHelper.getValue(stringDetails.key, adObj, stringDetails.md)?.let {
                parseAdType(it)
                parseAdId(it)
            }
        }
    }

    override fun clearAdView() {}

    override val adSlot: String? get() {
        return sourceUrl
    }

    override val metaDataSource: NativeAdType get() = adType

    /**
     * Only jsonData and sourceUrl are cleared; adId stays set, so setAdView still returns
     * early after release.
     */
    override fun release() {
        jsonData = null
        sourceUrl = null
    }

    private fun parseAdType(obj: Any) {
        val format = FieldAccessor.getFieldValue(obj, "type", 2, String::class.java)
        // A missing type field leaves markupType UNKNOWN, which parseAdId then treats like JSON.
        if (format != null) {
            markupType = if (format.equals("html", true)) {
                contentType = CreativeType3.HTML
                AdDataType.MRAID
            } else AdDataType.JSON
        }
    }

    // -------- image url extraction --------

    private fun getImageUrl(obj: Any, fieldName: String): String? {
        val imageData =
            FieldAccessor.getFieldValue(obj, fieldName, 2, ImageData::class.java)
        return imageData?.url?.takeIf { it.isNotBlank() }
    }

    private fun getFirstImageUrl(obj: Any, fieldName: String): String? {
        val list: ArrayList<*>? = FieldAccessor.getFieldValue(obj, fieldName, 0, ArrayList::class.java)
        val imageData =
            list?.getOrNull(0) as? ImageData
        return imageData?.url?.takeIf { it.isNotBlank() }
    }

    private fun fillImageUrls(obj: Any) {
        // Only fills a fallback when parseMediaFields found neither icon nor image; an icon alone
        // blocks the portrait and landscape lookup.
        if (jsonData?.has("icon") == true || jsonData?.has("image") == true) return
        val portraitUrl = getFirstImageUrl(obj, "portraitImages")
        // put returns the same JSONObject, so a written portrait URL ends here and landscape
        // images are only tried without one.
        if (portraitUrl != null && jsonData?.put("image", portraitUrl) != null) {
            return
        }
        val landscapeUrl = getFirstImageUrl(obj, "landscapeImages")
        if (landscapeUrl != null) {
            jsonData?.put("image", landscapeUrl)
        }
    }

    // -------- parsing --------

    private fun parseAdId(obj: Any) {
        // A missing id becomes "", which lets setAdView try parsing again on its next
        // call.
        adId = FieldAccessor.getFieldValue(obj, "id", 2, String::class.java) ?: ""
        if (markupType == AdDataType.MRAID) {
            sourceUrl =
                FieldAccessor.getFieldValue(obj, "source", 2, String::class.java)
        } else parseAdData(obj)
    }

    private fun parseAdData(obj: Any) {
        val adData = JSONObject().apply {
            // org.json drops a key whose value is null, so fields the ad lacks are absent rather
            // than null.
            put("landing_page", FieldAccessor.getFieldValue(obj, "trackingLink", 2, String::class.java))
            put("description", FieldAccessor.getFieldValue(obj, "description", 2, String::class.java))
            put("title", FieldAccessor.getFieldValue(obj, "title", 2, String::class.java))
        }
        jsonData = adData
        parseVideo(obj)
        resolveFormat()
    }

    private fun resolveFormat() {
        val isVideo = hasVideoUrl()
        adType = when (adFormat) {
            // Example: a rewarded ad with a video URL becomes REWARDED_AD_JSON, without one
            // REWARDED_AD_JSON_2; banners and other formats always get NATIVE_AD.
            AdFormat.REWARDED -> if (isVideo) NativeAdType.REWARDED_AD_JSON else NativeAdType.REWARDED_AD_JSON_2
            AdFormat.INTERSTITIAL -> if (isVideo) NativeAdType.INTERSTITIAL_VAST else NativeAdType.INTERSTITIAL_AD_JSON
            AdFormat.NATIVE -> if (isVideo) NativeAdType.UNIFIED_NATIVE_AD_WITH_VIDEO else NativeAdType.NATIVE_AD
            else -> NativeAdType.NATIVE_AD
        }
    }

    private fun hasVideoUrl(): Boolean = !videoUrl.isNullOrBlank()

    private fun parseVideo(obj: Any) {
        if (ClassAvailability.isAvailable("com.my.target.common.models.VideoData").not()) return
        if (ClassAvailability.isAvailable("com.my.target.common.models.ImageData").not()) return
        // Any non-null videoBanner takes this branch and marks the content VIDEO, even if no URL
        // is extracted; then no video key is put and resolveFormat picks the non-video type.
        ReflectionHelper.getValue("videoBanner", obj, 1)?.let { videoObj ->
            videoUrl = ReflectionHelper.extract(
                ReflectionId.MYTARGET_VIDEO_DATA_OBJECT,
                VideoData::class.java,
                videoObj,
                config?.data?.ml
            )?.url
            jsonData?.put("video", videoUrl)
            contentType = CreativeType3.VIDEO
        } ?: parseMediaFields(obj)
    }

    private fun parseMediaFields(obj: Any) {
        val iconUrl = getImageUrl(obj, "icon")
        val imageUrl = getImageUrl(obj, "image")
        jsonData?.apply {
            if (iconUrl != null) put("icon", iconUrl)
            if (imageUrl != null) put("image", imageUrl)
        }
        fillImageUrls(obj)
    }

    override val platform: CreativeType3 get() = contentType
    /**
     * False for HTML and also when no type field was read (UNKNOWN).
     */
    fun isJsonType(): Boolean = markupType == AdDataType.JSON

}
