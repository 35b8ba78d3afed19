/*
 * Pulls creative metadata out of a serialized ad object. setAdView turns the referenced object
 * into a string, decompresses its "adunit" field, takes the first entry of "ads" and hands its
 * "ad_markup" to parseAdMarkup. parseAdMarkup sorts the creative into native, video or markup and
 * fills either adData (a small JSON summary) or vastUrl. The overridden getters then expose these
 * fields through the extractor interface: the creative_id as extractorName, the markup id as
 * creativeId and vastUrl as adSlot. Parsing only runs while creativeIdValue is blank, so once a
 * markup with a creative_id has been parsed, later setAdView calls just refresh rawAdData.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * adFormat is read only by metaDataSource; every other value comes from the parsed markup.
 */
class AdMarkupInfo(private val adFormat: AdFormat) : AdMetaDataExtractor<Any>() {
    var adData: JSONObject? = null
    /**
     * Stays empty until parseAdMarkup runs, and stays empty if the markup has no creative_id;
     * setAdView checks whether it is blank to decide whether to parse.
     */
    private var creativeIdValue: String = ""
    override var adId: String? = null
    var vastUrl: String? = null
    private var adType: CreativeType3 = CreativeType3.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN
    private var rawAdData: String? = null

    override val refType: AdDataType get() {
        return dataType
    }

    override val platform: CreativeType3 get() {
        return adType
    }

    override val extractorName: String get() {
        return creativeIdValue
    }

    override val creativeId: String? get() {
        return adId
    }

    override val adSlot: String? get() {
        return vastUrl
    }

    /**
     * A banner reports NATIVE_AD only when parsing set dataType to JSON (native or video markup);
     * a markup banner, or one never parsed, yields null.
     */
    override val metaDataSource: NativeAdType? get() {
        return when (adFormat) {
            AdFormat.NATIVE -> {
                NativeAdType.NATIVE_AD
            }

            AdFormat.INTERSTITIAL -> {
                NativeAdType.INTERSTITIAL_AD_JSON
            }

            AdFormat.REWARDED -> {
                NativeAdType.REWARDED_AD_JSON
            }

            AdFormat.BANNER -> {
                when (dataType) {
                    AdDataType.JSON -> NativeAdType.NATIVE_AD
                    else -> null
                }
            }

            else -> null
        }
    }

    override fun getData(): JSONObject? {
        return adData
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // If the reference was cleared, get() is null and the string becomes "null", which fails
        // JSON parsing below and is swallowed by the catch.
        rawAdData = adView.get().toString()
        if (creativeIdValue.isBlank()) {
            rawAdData?.let { rawAdDataTmp ->
                try {
                    ClassAvailability.decompress(
                        JSONObject(rawAdDataTmp).optString("adunit")
                    )?.let { adUnit ->
                        if (adUnit.isBlank()) return
                        JSONObject(adUnit).optJSONArray("ads")?.let { ads ->
                            if (ads.length() == 0) return
                            // Only the first ad in the array is ever parsed.
                            ads.optJSONObject(0)?.let {
                                it.optJSONObject("ad_markup")?.let { adMarkup ->
                                    parseAdMarkup(adMarkup)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // unparsable ad data is ignored
                }
            }
        }
    }

    override fun clearAdView() {
        // no use
    }

    override fun release() {
        // Ids and types are kept, so creativeIdValue stays set and a later setAdView will not
        // parse again.
        rawAdData = null
        adData = null
        vastUrl = null
    }

    fun parseAdMarkup(adMarkup: JSONObject) {
        // optString with a "" default turns missing keys into empty strings rather than null.
        creativeIdValue = adMarkup.optString("creative_id", "")
        adId = adMarkup.optString("id", "")

        val templateType = adMarkup.optString("template_type", "")

        if (templateType == "native") {
            adType = CreativeType3.NORMAL
            dataType = AdDataType.JSON
            parseNativeAd(adMarkup)
            return
        } else {
            // optString returns "" for a missing key, so blank is turned into null to trigger the
            // deep search; for example, a markup without videoUrl but with a nested
            // ORIGINAL_VIDEO_URL still becomes VIDEO.
            var videoUrl: String? = adMarkup.optString("videoUrl")
            if (videoUrl.isNullOrBlank()) {
                videoUrl = null
            }
            if (videoUrl == null) {
                videoUrl = JsonUtils2.findValueByKey(adMarkup, "ORIGINAL_VIDEO_URL")
            }

            // No video URL at either place means the markup is treated as MRAID, and only vastUrl
            // is filled, not adData.
            if (videoUrl.isNullOrBlank()) {
                adType = CreativeType3.NORMAL
                dataType = AdDataType.MRAID
                parseVastUrl(adMarkup)
            } else {
                adType = CreativeType3.VIDEO
                parseVideoAd(adMarkup, videoUrl)
                dataType = AdDataType.JSON
            }
        }
    }

    /**
     * Falls back field by field. The image is APP_ICON.url, then MAIN_IMAGE.url, then vm_url. The
     * landing page is CTA_BUTTON_URL, then the first tpat clickUrl, then the first
     * download.ctaClick.
     */
    fun parseNativeAd(adMarkup: JSONObject) {
        var title = ""
        var description = ""
        var imageUrl = ""
        var landingPage = ""

        adMarkup.optJSONObject("template_settings")?.let { templateSettings ->
            templateSettings.optJSONObject("normal_replacements")?.let { normalReplacements ->
                title = normalReplacements.optString("APP_NAME", "")
                description = normalReplacements.optString("APP_DESCRIPTION", "")
                landingPage = normalReplacements.optString("CTA_BUTTON_URL", "")
            }

            templateSettings.optJSONObject("cacheable_replacements")?.let { cacheableReplacements ->
                imageUrl = cacheableReplacements.optJSONObject("APP_ICON")?.optString(
                    "url",
                    ""
                ) ?: ""
                if (imageUrl.isBlank()) {
                    imageUrl =
                        cacheableReplacements.optJSONObject("MAIN_IMAGE")?.optString("url", "") ?: ""
                }
            }
        }
        if (imageUrl.isBlank()) {
            imageUrl = adMarkup.optString("vm_url", "")
        }
        if (landingPage.isBlank()) {
            adMarkup.optJSONObject("tpat")?.let { tpat ->
                tpat.optJSONArray("clickUrl")?.let { clickUrlArray ->
                    if (clickUrlArray.length() > 0) {
                        landingPage = clickUrlArray.optString(0, "")
                    }
                }

                if (landingPage.isBlank()) {
                    tpat.optJSONArray("download.ctaClick")?.let { ctaClickArray ->
                        if (ctaClickArray.length() > 0) {
                            landingPage = ctaClickArray.optString(0, "")
                        }
                    }
                }
            }
        }

        adData = JSONObject().apply {
            put("landingPage", landingPage)
            put("description", description)
            put("title", title)
            // title, description and landingPage are always written, possibly empty; image_link is
            // left out when no image was found.
            if (!imageUrl.isBlank()) {
                put("image_link", imageUrl)
            }
        }
    }

    fun parseVideoAd(adMarkup: JSONObject, videoUrl: String) {
        // The landing page can stay null here; org.json's put with a null value removes the key
        // instead of storing it.
        var landingPage: String? = JsonUtils2.findValueByKey(adMarkup, "landingPage")
        if (landingPage == null) {
            landingPage = JsonUtils2.findValueByKey(adMarkup, "CTA_BUTTON_URL")
        }

        var iconUrl = adMarkup.optString("iconUrl")
        // Falls back to "icon", then to an empty string when both keys are missing.
        if (iconUrl.isNullOrEmpty()) iconUrl = adMarkup.optString("icon")

        val trackers = JSONArray()
        // Copies each tracker as a string; a non-string entry is converted, and a missing one
        // becomes "".
        adMarkup.optJSONArray("trackingUrls")?.let { trackingUrls ->
            for (i in 0 until trackingUrls.length()) {
                trackers.put(trackingUrls.optString(i))
            }
        }

        val description = adMarkup.optString("description")

        adData = JSONObject().apply {
            put("landingPage", landingPage)
            put("videoUrl", videoUrl)
            put("iconUrl", iconUrl)
            put("description", description)
            put("trackers", trackers)
        }
    }

    fun parseVastUrl(adMarkup: JSONObject) {
        // A non-blank vm_url wins outright; only without it is the inline adm or adMarkup string
        // used.
        val vmUrl = adMarkup.optString("vm_url", "")
        if (!vmUrl.isNullOrBlank()) {
            this.vastUrl = vmUrl
            return
        } else {
            var adm: String? = adMarkup.optString("adm")
            if (adm.isNullOrEmpty()) {
                adm = adMarkup.optString("adMarkup")
            }

            if (!adm.isNullOrBlank()) {
                val isCompressed = adMarkup.optBoolean("isCompressed", false)
                // isCompressed selects which ClassAvailability routine turns the markup into
                // vastUrl; decompress has a nullable result, so vastUrl can end up null.
                this.vastUrl = if (isCompressed) {
                    ClassAvailability.decompress(adm)
                } else {
                    ClassAvailability.decode(adm)
                }
            }
        }
    }
}
