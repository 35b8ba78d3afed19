/*
 * Pulls the creative out of a Yandex BannerAdView by reflection and classifies it. setAdView first
 * reads the structure data and parses it as native JSON, giving type NORMAL. If that gives
 * nothing, it reads the raw data and marks the creative HTML. Parsing itself switches to HTML when
 * a media asset carries HTML holding the configured data key, and getData then returns htmlData
 * instead of the parsed object. release resets data, HTML and type, so a later setAdView extracts
 * again.
 */
package p.haeg.adnetwork

import android.util.Base64
import com.yandex.mobile.ads.banner.BannerAdView
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class YandexBannerAdData(
    val config: BannerAdResponse?
) : AdMetaDataExtractor<Any?>() {
    var type: CreativeType3 = CreativeType3.UNKNOWN
    private var data: Any? = null
    var htmlData: String? = null
    var text: String = ""

    override fun setAdView(adView: WeakReference<Any?>) {
        // Once data is set, later calls keep the first result.
        if (data == null) {
            if (ClassAvailability.isAvailable("com.yandex.mobile.ads.banner.BannerAdView")) {
                (adView.get() as? BannerAdView)?.let { ad ->
                    config?.structureDetails?.let { details ->
                        AdMarkupExtractor.extract(ReflectionId.YANDEX_BANNER_STRUCTURE_DATA, ad, details.key, details.md)?.value?.let {
                            type = CreativeType3.NORMAL
                            // A parse failure resets type to UNKNOWN and leaves data null, so the
                            // raw data path below is tried. A parse that switched to HTML returns
                            // a non-null object, so that path is skipped.
                            data = try {
                                parseNativeJson(it)
                            } catch (e: Exception) {
                                type = CreativeType3.UNKNOWN
                                null
                            }
                        }
                    }
                    if (data == null) {
                        config?.getDataDetails()?.let { details ->
                            data = AdMarkupExtractor.extract(ReflectionId.YANDEX_BANNER_DATA, ad, details.key, details.md)?.value?.let {
                                type = CreativeType3.HTML
                                Unit
                            }
                        }
                    }
                }
            }
        }
    }

    override val platform: CreativeType3
        get() = type

    override val extractorName: String
        get() = text

    /**
     * Only creatives parsed as native JSON report a source.
     */
    override val metaDataSource: NativeAdType?
        get() = if (type == CreativeType3.NORMAL) NativeAdType.NATIVE_BANNER_AD else null

    override fun getData(): Any? = if (isHtml()) htmlData else data

    fun isHtml(): Boolean = type == CreativeType3.HTML

    override fun release() {
        data = null
        htmlData = null
        type = CreativeType3.UNKNOWN
    }

    override fun clearAdView() {
    }

    fun parseNativeJson(nativeJson: String): JSONObject {
        val resultJson = JSONObject()
        val dataJson = JSONObject(nativeJson)
        val nativeJsonObj = dataJson.optJSONObject("native")
        // Only the first entry of native.ads is read. A missing native object or ads array, or an
        // empty array, throws here, and setAdView catches that and sets UNKNOWN.
        val adsJsonObject = (nativeJsonObj?.optJSONArray("ads")?.get(0)) as JSONObject
        val assetsJsonArray = adsJsonObject.optJSONArray("assets")

        assetsJsonArray?.let {
            for (i in 0 until assetsJsonArray.length()) {
                val assetObject = assetsJsonArray.optJSONObject(i) ?: continue
                // media gives either image url, width and height or HTML. title and body copy
                // their value to title and description, and getString throws when that value is
                // absent.
                when (assetObject.optString("name")) {
                    "media" -> {
                        assetObject.optJSONObject("value")?.let { mediaJson ->
                            if (mediaJson.has("media")) {
                                // An HTML creative replaces the native structure
                                htmlData = extractHtml(mediaJson)
                                // Parsing stops at the first accepted HTML and returns the JSON
                                // built so far. For example, if title came first it holds only
                                // title; otherwise it is empty.
                                if (htmlData != null) {
                                    type = CreativeType3.HTML
                                    return resultJson
                                }
                            } else {
                                mediaJson.optJSONObject("image")?.let { imageData ->
                                    resultJson.put("image", imageData.optString("url"))
                                    resultJson.put("imageW", imageData.opt("w"))
                                    resultJson.put("imageH", imageData.opt("h"))
                                }
                            }
                        }
                    }

                    "title" -> resultJson.put("title", assetObject.getString("value"))
                    "body" -> resultJson.put("description", assetObject.getString("value"))
                }
            }
        }

        val link = adsJsonObject.optJSONObject("link")?.optString("url")
        // JSONObject.put with a null value removes the key, so landing_page is absent when the ad
        // has no link url.
        resultJson.put("landing_page", link)
        return resultJson
    }

    fun extractHtml(mediaData: JSONObject): String? {
        // Without a data details config, no HTML is accepted.
        val details = config?.getDataDetails() ?: return null
        val rawJsonStr = mediaData.optJSONObject("media")?.optString("html") ?: return null

        // The key is looked for in the raw string first, then in its Base64 decoding (flag 0, the
        // default mode). Invalid Base64 or no match gives null.
        if (rawJsonStr.contains(details.key!!)) {
            return rawJsonStr
        }

        // The HTML may also be delivered Base64-encoded
        val decodedJsonStr = try {
            String(Base64.decode(rawJsonStr, 0))
        } catch (e: IllegalArgumentException) {
            return null
        }

        if (decodedJsonStr.contains(details.key!!)) {
            return decodedJsonStr
        }

        return null
    }
}
