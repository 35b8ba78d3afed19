/*
 * Collects metadata for a Pangle banner from the ad object passed to setAdView. It first reads a
 * JSON data object by reflection along configured keys, or decodes the bid markup held in the
 * AdSlot when that fails. It then adds a target_url, picks the creative type from image_mode and
 * reads the creative id. Every extraction takes its keys and depths from pangleConfig, which init
 * loads and clearAdView reloads. The getters expose the results: getData returns pangleData,
 * extractorName the creative id, and platform and metaDataSource the resolved types.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.component.embedapplog.PangleEncryptManager
import com.bytedance.sdk.openadsdk.AdSlot
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import android.text.TextUtils
import java.lang.ref.WeakReference

class PangleBannerAd(val coroutineScope: CoroutineScope) : AdMetaDataExtractor<Any?>() {

    private var pangleData: JSONObject? = null
    private var webViewRef: DynamicPoller<*>? = null
    private lateinit var pangleConfig: PangleBannerAdapter2
    /**
     * Holds the creative id; it stays empty until one is found, and a non-empty value together
     * with non-null pangleData makes later setAdView calls return early.
     */
    private var adMarkup: String = ""
    /**
     * Both type fields start as banner/normal and are changed only to the video values by
     * resolveCreativeType, never reset.
     */
    private var creativeType = NativeAdType.NATIVE_BANNER_AD
    private var adMarkupString = CreativeType3.NORMAL

    init {
        loadPangleConfig()
    }


    override fun getData(): JSONObject? = pangleData

    override val extractorName: String
        get() = adMarkup

    override val platform: CreativeType3
        get() = adMarkupString

    override val metaDataSource: NativeAdType
        get() = creativeType

    /**
     * Extracts native ad data from the ad object and assigns it to `pangleData`.
     * If the primary extraction fails, it falls back to reading the `AdSlot` field.
     */
    override fun setAdView(adView: WeakReference<Any?>) {
        if (adView.get() == null) return
        val adObject = adView.get()
        // Only proceed if ad markup or pangle data is empty and the object is not a WebView.
        if ((!TextUtils.isEmpty(adMarkup) && pangleData != null) || adObject == null || adObject is WebView
        ) {
            return
        }

        pangleData = extractBannerData(adObject)

        // If primary JSON extraction fails, try the AdSlot fallback method.
        if (pangleData == null) {
            pangleData = extractFromAdSlot(adObject)
        }

        // Both steps read pangleData and do nothing when both extraction paths returned null, so
        // they must run after it is assigned.
        applyTargetUrl()
        resolveCreativeType()

        // The creative id is read straight from the ad object even when pangleData is null, so it
        // does not depend on which extraction path succeeded.
        val creativeJson = AdDataExtractor2.extractJsonObject(
            dataRef = ReflectionId.PANGLE_JSON_BANNER_CREATIVE_ID,
            obj = adObject,
            min = pangleConfig.creativeId.me,
            keys = pangleConfig.creativeId.keys,
            md = pangleConfig.creativeId.md
        )
        // A missing object or key leaves adMarkup as "", which lets the next setAdView call try
        // again.
        adMarkup = creativeJson?.optString(pangleConfig.creativeId.value, "") ?: ""

    }

    /**
     * Only the config is reloaded; pangleData, adMarkup and the types are kept, so an already
     * filled instance still skips setAdView.
     */
    override fun clearAdView() {
        loadPangleConfig()
    }

    /**
     * Primary extraction method based on JSON paths (keys and indexes).
     */
    private fun extractBannerData(view: Any?): JSONObject? {
        return AdDataExtractor2.extractJsonObject(
            dataRef = ReflectionId.PANGLE_JSON_BANNER_DATA,
            obj = view,
            min = pangleConfig.data.me,
            keys = pangleConfig.data.keys,
            md = pangleConfig.data.md
        )
    }

    private fun extractFromAdSlot(view: Any?): JSONObject? {
        // Both Pangle classes must be present before the AdSlot path is tried; if either is
        // missing it returns null.
        if (!ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.AdSlot")) return null

        if (!ClassAvailability.isAvailable("com.bytedance.sdk.component.embedapplog.PangleEncryptManager")) {
            return null
        }

        try {
            val adSlot = ReflectionHelper.extract(AdSlot::class.java, view, 0)

            val bidAdm = adSlot?.bidAdm
            if (bidAdm == null || TextUtils.isEmpty(bidAdm)) {
                return null
            }

            // Decrypt the bid markup's "message" payload
            val rawJsonOuter = JSONObject(bidAdm)
            // Only the "message" field of the bid markup is passed to decryptType4, and only the
            // second element of its result is used; a null there becomes "" and ends the method
            // with null.
            val decryptedString = PangleEncryptManager
                .decryptType4(rawJsonOuter.optString("message"))
                .second ?: ""

            if (TextUtils.isEmpty(decryptedString)) {
                return null
            }

            val rawJson = JSONObject(decryptedString)

            // Only the first element of the array named by dataSecond.key is used, wrapped under
            // "creative" so that it has the same shape applyTargetUrl and resolveCreativeType
            // read.
            rawJson.optJSONArray(pangleConfig.dataSecond.key)?.optJSONObject(0)?.let { creativeObject ->
                return JSONObject().apply {
                    put("creative", creativeObject)
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    override fun release() {
        webViewRef?.cancelPolling()
        webViewRef = null
        pangleData = null
    }

    private fun loadPangleConfig() {
        pangleConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerAdapter2
    }

    /**
     * optString gives "" for a missing dynamic_creative, so parsing throws and runCatching yields
     * null. targetUrl is then null and the app download_url, found anywhere in pangleData, is used
     * instead. If dynamic_creative is valid JSON with target_url, that value is stored.
     */
    private fun applyTargetUrl() {
        pangleData?.optJSONObject("creative")?.let { creative ->
            creative.optString("dynamic_creative")?.let { dynamicCreativeString ->
                val dynamicCreative = runCatching { JSONObject(dynamicCreativeString) }.getOrNull()
                val targetUrl = dynamicCreative?.optString("target_url")

                if (!TextUtils.isEmpty(targetUrl)) {
                    pangleData?.put("target_url", targetUrl)
                } else {
                    JsonUtils2.findValueByKey<JSONObject>(pangleData, "app")?.let { app ->
                        app.optString("download_url")?.let { url ->
                            pangleData?.put("target_url", url)
                        }
                    }
                }
            }
        }
    }

    /**
     * image_mode becomes -1 only when pangleData or "creative" is null; a creative without
     * image_mode gives optInt's 0.
     */
    private fun resolveCreativeType() {
        val imageMode = pangleData
            ?.optJSONObject("creative")
            ?.optInt("image_mode") ?: -1

        if (ImageModeChecker.isSupportedImageMode(imageMode)) {
            adMarkupString = CreativeType3.VIDEO
            creativeType = NativeAdType.UNIFIED_NATIVE_AD_WITH_VIDEO
        }
    }
}
