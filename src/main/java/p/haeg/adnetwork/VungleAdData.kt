/*
 * Extracts creative metadata from a Vungle ad object for one ad format. setAdView does the work:
 * it reads the creative id, pulls the internal ad payload through reflection and classifies the
 * creative as video or normal from its template replacements. It then fills either a JSON
 * description (landing page, media, trackers or native texts) or the MRAID HTML. The overridden
 * properties expose these results, and metaDataSource picks the metadata type from the format and
 * render type. release drops the payload and the extracted content.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.AdInternal
import com.vungle.ads.internal.model.AdPayload
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

class VungleAdData(private val adFormat: AdFormat) : AdMetaDataExtractor<Any>() {

    /**
     * Stays UNKNOWN until setAdView runs, then becomes JSON for video or native ads and MRAID
     * otherwise.
     */
    private var renderType: AdDataType = AdDataType.UNKNOWN
    private var creativeType: CreativeType3 = CreativeType3.UNKNOWN
    /**
     * An empty value means not yet processed. setAdView only works while this is blank, so an ad
     * with no creative id is examined again on the next call.
     */
    private var vungleCreativeId: String = ""
    private var payload: AdPayload? = null
    private var unitId: String? = null
    private var html: String? = null

    private var data: JSONObject? = null
    override fun getData(): JSONObject? {
        return data
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // The class checks keep Vungle types from being touched when the SDK is not on the
        // classpath.
        if (vungleCreativeId.isBlank() && ClassAvailability.isClassAvailable("com.vungle.ads.BaseAd") && adView.get() != null) {
            try {
                val baseAd = adView.get() as? BaseAd
                vungleCreativeId = baseAd?.creativeId ?: ""
                if (ClassAvailability.isClassAvailable("com.vungle.ads.internal.AdInternal")) {
                    // The payload is read only when AdInternal exists. Otherwise every later step
                    // takes its null branch.
                    payload = ReflectionHelper.extract(
                        ReflectionId.VUNGLE_INTERNAL_AD_OBJECT,
                        AdInternal::class.java,
                        baseAd,
                        1
                    )?.advertisement
                }
                unitId = payload?.adUnit()?.id

                // ORIGINAL_VIDEO_URL wins, and MAIN_STREAM is used only when it is missing or
                // blank. If both are blank, the creative is NORMAL.
                var videoUrl: String? =
                    payload?.adUnit()?.templateSettings?.normalReplacements?.get("ORIGINAL_VIDEO_URL")
                if (videoUrl.isNullOrBlank()) {
                    videoUrl = payload?.adUnit()?.templateSettings?.normalReplacements?.get("MAIN_STREAM")
                }
                creativeType = if (videoUrl.isNullOrBlank()) {
                    CreativeType3.NORMAL
                } else {
                    CreativeType3.VIDEO
                }
                // Video creatives are described as JSON; full screen formats need nothing more
                if (creativeType == CreativeType3.VIDEO) {
                    fillLandingData(payload, videoUrl)
                    renderType = AdDataType.JSON
                    if (adFormat.isFullScreenFormat()) {
                        return
                    }
                }

                // Native handling applies either for the NATIVE format or when the view itself is
                // a Vungle NativeAd.
                if (
                    adFormat == AdFormat.NATIVE ||
                    (ClassAvailability.isClassAvailable("com.vungle.ads.NativeAd") && adView.get() is NativeAd)
                ) {
                    renderType = AdDataType.JSON
                    // For a native video, this replaces the JSON that fillLandingData built, as
                    // long as the view is a NativeAd.
                    fillNativeData(adView.get(), payload)
                } else {
                    // A video that reaches this branch keeps its JSON render type but still gets
                    // the MRAID HTML.
                    if (creativeType != CreativeType3.VIDEO) renderType = AdDataType.MRAID
                    fillMraidHtml(payload)
                }
            } catch (e: Exception) {
                // The exception is only logged. Fields already set, such as vungleCreativeId,
                // stay, which can cause later calls to be skipped.
                ErrorLogger.log(e)
            }
        }
    }

    override fun release() {
        // vungleCreativeId and both types are kept, so a later setAdView call is skipped once the
        // id is non-blank.
        html = null
        data = null
        payload = null
    }

    override val metaDataSource: NativeAdType? get() {
        // Banners map to NATIVE_AD only when rendered as JSON. MRAID banners and formats not
        // listed give null.
        return when (adFormat) {
            AdFormat.NATIVE -> NativeAdType.NATIVE_AD

            AdFormat.INTERSTITIAL -> NativeAdType.INTERSTITIAL_AD_JSON

            AdFormat.REWARDED -> NativeAdType.REWARDED_AD_JSON

            AdFormat.BANNER -> {
                if (renderType == AdDataType.JSON) {
                    NativeAdType.NATIVE_AD
                } else {
                    null
                }
            }

            else -> null
        }
    }

    override val extractorName: String get() {
        return vungleCreativeId
    }

    override val adSlot: String? get() {
        return html
    }

    override val platform: CreativeType3 get() {
        return creativeType
    }

    override val refType: AdDataType get() {
        return renderType
    }

    /**
     * Returns the ad unit id read from the payload, not the Vungle creative id.
     */
    override val creativeId: String? get() {
        return unitId
    }

    override fun clearAdView() {}

    fun isVideo(): Boolean {
        return creativeType == CreativeType3.VIDEO
    }

    private fun fillLandingData(adPayload: AdPayload?, videoUrl: String?) {
        // Without an ad unit, data is left untouched.
        val adUnit = adPayload?.adUnit() ?: return

        val lp = adUnit.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")
        // The landing page order is a non-blank CTA_BUTTON_URL, else deeplinkUrl, else a Play
        // Store URL built from APP_STORE_ID. For example, a blank CTA and a blank deeplink with a
        // store id present yield the store URL.
        var landingPage =
            if (!lp.isNullOrBlank()) lp
            else adUnit.deeplinkUrl
        if (landingPage.isNullOrBlank()) {
            landingPage = null
        }
        landingPage = landingPage
            ?: AppUtils.getPlayStoreUrl(adUnit.templateSettings?.normalReplacements?.get("APP_STORE_ID"))

        val cacheableReplacements =
            adUnit.templateSettings?.cacheableReplacements

        // APP_ICON is preferred, and EC_IMAGE is used only when it has no URL.
        val imageUrl =
            cacheableReplacements?.get("APP_ICON")?.url ?: (cacheableReplacements?.get("EC_IMAGE")?.url)

        // The tracker lists of every tpat entry are merged into one flat array.
        val trackers = adUnit.tpat?.values?.flatten()

        val array = JSONArray()
        trackers?.forEach {
            array.put(it)
        }

        val description =
            adUnit.templateSettings?.normalReplacements?.get("APP_LONG_DESCRIPTION")

        // org.json's put with a null value removes the key, so missing fields are simply absent
        // from data.
        data = JSONObject().apply {
            put("landingPage", landingPage)
            put("videoUrl", videoUrl)
            put("iconUrl", imageUrl)
            put("description", description)
            put("trackers", array)
        }
    }

    private fun fillMraidHtml(adPayload: AdPayload?) {
        if (adPayload == null) {
            return
        }
        // EC_HTML is sent compressed when EC_HTML_COMPRESS is "true"
        val compress =
            adPayload.getMRAIDArgsInMap()["EC_HTML_COMPRESS"].equals("true")
        if (compress) {
            html = ClassAvailability.decompress(adPayload.getMRAIDArgsInMap()["EC_HTML"])
        } else {
            // The uncompressed path reads ADM_HTML instead and leaves html unchanged when that
            // value is blank.
            val adm = adPayload.getMRAIDArgsInMap()["ADM_HTML"]
            if (!adm.isNullOrBlank()) {
                html = ClassAvailability.decode(adm)
            }

        }
    }

    private fun fillNativeData(ad: Any?, adPayload: AdPayload?) {
        val adUnit = adPayload?.adUnit()
        val cacheableReplacements =
            adUnit?.templateSettings?.cacheableReplacements

        val imageUrl =
            cacheableReplacements?.get("APP_ICON")?.url

        // data is written only for a real NativeAd. The landing page falls back to deeplinkUrl
        // but, unlike fillLandingData, not to a Play Store URL.
        if (ad != null && ad is NativeAd) {
            data = JSONObject().apply {
                val lp =
                    adUnit?.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")
                val landingPage =
                    if (!lp.isNullOrBlank()) lp
                    else adUnit?.deeplinkUrl
                put("landingPage", landingPage)
                put("description", ad.adBodyText)
                put("title", ad.adTitle)
                // image_link is added only when an APP_ICON URL exists.
                imageUrl?.let {
                    put("image_link", it)
                }
            }
        }
    }

}
