/*
 * Extracts a Pangle full-screen ad's data as JSON, together with its creative id and whether it is
 * a video, by reflecting on the ad object as AdNetworkConfig5 directs. setAdView first parses
 * markup found at dataRefId. If that yields no JSON, fetchFromView assembles one from the object's
 * strings and adds the creative id, target url and media urls. The JSON, creative id, creative
 * type and JSON type are shared state that getData, extractorName, platform and metaDataSource
 * expose. jsonType moves to the _2 variants on the fetch path, or to VAST when an image mode is
 * supported.
 */
package p.haeg.adnetwork

import android.webkit.URLUtil
import android.webkit.WebView
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleAdDataProvider(
    private val pangleConfig: AdNetworkConfig5,
    private val dataRefId: ReflectionId,
    private val alternativeDataRefId: ReflectionId,
    private val adFormat: AdFormat,
) : AdMetaDataExtractor<Any>() {

    /**
     * This is null until a parse succeeds, and null again after release.
     */
    private var dataJson: JSONObject? = null
    override var creativeId: String = ""
    private var dataType = CreativeType3.NORMAL
    /**
     * It starts as the first JSON type; fetchFromView and applyImageMode may replace it.
     */
    private var jsonType = if (adFormat == AdFormat.INTERSTITIAL) NativeAdType.INTERSTITIAL_AD_JSON else NativeAdType.REWARDED_AD_JSON

    override fun setAdView(adView: WeakReference<Any>) {
        if (adView.get() != null) {
            val adRef = adView.get()
            // Extraction is skipped only when both a non-blank creative id and JSON exist; either
            // one missing triggers another attempt.
            if (creativeId.isBlank() || dataJson == null) {
                // WebView references are never inspected.
                if (adRef != null && adRef !is WebView) {
                    val data = AdMarkupExtractor.extract(
                        dataRefId, adRef, pangleConfig.data.key, pangleConfig.data.md
                    )?.value
                    if (data != null) {
                        parseStringData(data)
                    }
                    // This falls back to the object's fields when the markup was absent or was not
                    // valid JSON.
                    if (dataJson == null) fetchFromView(adRef)
                }
            }
        }
    }

    // Builds the ad JSON from the view's fields and adds the creative id and media urls to it
    fun fetchFromView(adRef: Any) {
        // This is set before any lookup, so the second JSON type is reported even if nothing is
        // found.
        jsonType = if (adFormat == AdFormat.INTERSTITIAL) NativeAdType.INTERSTITIAL_AD_JSON_2 else NativeAdType.REWARDED_AD_JSON_2

        // Only strings containing the apkUrl key are kept; a null key keeps none.
        ReflectionHelper.getObjectsOrEmpty(
            String::class.java, adRef, pangleConfig.apkUrl.md
        ).filter { pangleConfig.apkUrl.key?.let { key -> it.contains(key) } ?: false }.forEach {
            val data = it
            if (data != null) {
                // Strings that are valid URLs are skipped; only the rest are tried as JSON.
                if (!URLUtil.isValidUrl(data)) {
                    // The last non-URL string overwrites any earlier one; a value that is not
                    // valid JSON is skipped.
                    try {
                        dataJson = JSONObject(data)
                    } catch (_: JSONException) {
                    }
                }
            }

        }


        // Nothing below runs when no JSON object was built.
        getData()?.let {
            applyTargetUrl(it)
            val creative = AdMarkupExtractor.extract(
                ReflectionId.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID,
                adRef,
                pangleConfig.creativeId.reg,
                pangleConfig.creativeId.md
            )?.value

            var apkUrl = ""
            if (creative != null) {
                try {
                    val jsonCreative = JSONObject(creative)
                    // getString throws when the key is missing, which leaves creativeId at its
                    // prior value and apkUrl empty.
                    creativeId = jsonCreative.getString(pangleConfig.creativeId.reg)
                    dataJson?.put(pangleConfig.creativeId.reg, creativeId)
                    apkUrl = jsonCreative.optString(pangleConfig.apkUrl.reg)
                } catch (e: java.lang.Exception) {
                }
            }
            // The filter both narrows the extraction and marks which urls count as videos.
            val cidFilter = pangleConfig.apkUrl.rawCidRawData ?: ".mp4"
            val rawPlayableUrls = AdMarkupExtractor.extract(
                alternativeDataRefId,
                adRef,
                cidFilter,
                pangleConfig.apkUrl.md
            )
            // For example, with filter ".mp4", ".../a.mp4" becomes video_url and sets VIDEO, and
            // ".../b.png" becomes image_url. A url containing the creative's apk url is dropped.
            // Later matches overwrite earlier ones.
            UrlExtractor.getUrlsOrEmpty(rawPlayableUrls?.value, pangleConfig.apkUrl.ml).forEach { nestedList ->
                val containsApkUrl = apkUrl.isNotEmpty() && nestedList.contains(apkUrl)
                val endsWithCid = nestedList.endsWith(cidFilter)

                when {
                    containsApkUrl -> {}
                    endsWithCid -> {
                        dataJson?.put(
                            "video_url",
                            nestedList
                        )
                        dataType = CreativeType3.VIDEO
                    }

                    else ->
                        dataJson?.put(
                            "image_url",
                            nestedList
                        )
                }
            }
        }
    }

    override fun clearAdView() = Unit

    override val platform get() = dataType

    override val extractorName get() = creativeId

    override fun getData() = dataJson

    override val metaDataSource get() = jsonType

    /**
     * Only the JSON is dropped; because dataJson is then null, the next setAdView extracts again.
     */
    override fun release() {
        dataJson = null
    }

    fun applyImageMode(dataObj: JSONObject) {
        val imageMode = dataObj.optInt("image_mode")
        // A supported image mode switches the type to VIDEO and the JSON type to the VAST variant
        // for the format.
        if (ImageModeChecker.isSupportedImageMode(imageMode)) {
            dataType = CreativeType3.VIDEO
            jsonType = if (adFormat == AdFormat.INTERSTITIAL)
                NativeAdType.INTERSTITIAL_VAST
            else
                NativeAdType.REWARDED_AD_VAST
        }
    }

    fun parseStringData(data: String) {
        try {
            dataJson = JSONObject(data)
            // Only the first element of the array under the data key is read. If there is no
            // array, dataJson is kept but creativeId is left unchanged.
            dataJson?.optJSONArray(pangleConfig.data.key)?.optJSONObject(0)?.also { dataObj ->
                applyImageMode(dataObj)
                applyTargetUrl(dataObj)
                // parent_aid wins whenever session_params exists, even if it is empty; otherwise
                // the configured creative id key is read.
                creativeId = dataObj.optJSONObject("session_params")?.optString("parent_aid")
                    ?: dataObj.optString(pangleConfig.creativeId.key) ?: ""
            }
        } catch (_: JSONException) {

        }
    }

    fun applyTargetUrl(dataObj: JSONObject) {
        val targetUrl: String? = dataObj.optString("target_url")
        // A non-blank target_url is kept. Otherwise app.download_url is copied in, even as an
        // empty string when app lacks it.
        if (!targetUrl.isNullOrBlank()) {
            return
        }
        dataObj.optJSONObject("app")?.optString("download_url")?.let {
            dataObj.put("target_url", it)
        }
    }
}
