/*
 * Pulls creative metadata out of an ad payload that arrives as a Base64 string through setAdView,
 * and exposes it through the AdMetaDataExtractor overrides. setAdView decodes the payload to JSON
 * and locates the object under "media" whose child carries "contentType". It then reads
 * creativeId, the content type and the ad type from that child. Redirect content types go to
 * mediaTracker, with findTagAndDecode as its callback. Other types are routed by contentFormat
 * into markup, vastXml or data. Once a non-empty creative id is recorded, later payloads are
 * ignored until release clears it.
 */
package p.haeg.adnetwork

import android.util.Base64
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONObject
import p.haeg.adnetwork.JsonUtils2.decodeUrlIfEncoded
import p.haeg.adnetwork.JsonUtils2.findParentOfKey
import p.haeg.adnetwork.JsonUtils2.findValueByKey
import p.haeg.adnetwork.JsonUtils2.runCatchingLogged

internal class AdData2(private val adFormat: AdFormat) :
    AdMetaDataExtractor<Any>() {

    private var markup: String? = null
    private var vastXml: String? = null
    var decodedUrl: String? = null
        private set
    val mediaTracker: BidMetaParser = BidMetaParser()

    var contentType: CreativeType2 = CreativeType2.UNKNOWN
        private set
    var contentFormat: AdDataType = AdDataType.UNKNOWN
        private set
    private var creativeIdValue: String? = null
    var adType: CreativeType3 = CreativeType3.UNKNOWN
        private set

    private var data: JSONObject? = null

    /**
     * Filled in init and again by clearAdView, and nulled by release.
     */
    var unityInterstitialConfig: UnityInterstitialAdapter? = null

    init {
        loadUnityConfig()
    }

    /**
     * Reloads the Unity interstitial config.
     */
    override fun clearAdView() {
        loadUnityConfig()
    }

    override fun getData(): JSONObject? = data

    /**
     * adId exposes the decoded VAST XML, and adSlot and getAdContentId expose the MRAID markup.
     */
    override val adId: String? get() = vastXml

    override val adSlot: String? get() = markup

    override val refType: AdDataType get() = contentFormat

    /**
     * Returns an empty string until a creative id has been read.
     */
    override val extractorName: String get() = creativeIdValue.orEmpty()

    /**
     * Only interstitial and rewarded formats name a metadata source; every other format yields
     * null.
     */
    override val metaDataSource: NativeAdType? get() = when (adFormat) {
        AdFormat.INTERSTITIAL -> NativeAdType.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> NativeAdType.REWARDED_AD_JSON
        AdFormat.BANNER,
        AdFormat.REWARDED_INTERSTITIAL,
        AdFormat.NATIVE, AdFormat.SPLASH_SCREEN -> null
    }

    override val platform: CreativeType3 get() = adType

    override val adVariant: ScarBiddingRedirectData?
        get() = mediaTracker.tagData

    override fun getAdContentId(adView: Any?): String? = markup

    override fun release() {
        mediaTracker.clearTagData()
        markup = null
        vastXml = null
        creativeIdValue = null
        data = null
        unityInterstitialConfig = null
    }

    /**
     * Precondition: getAdObject must return a UnityInterstitialAdapter, because the cast to a
     * non-null type throws otherwise. This holds during construction as well as in clearAdView.
     */
    private fun loadUnityConfig() {
        unityInterstitialConfig =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.UNITY, AdFormat.INTERSTITIAL)
                as UnityInterstitialAdapter
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Once a creative id is set, further payloads are dropped until release resets it.
        if (!creativeIdValue.isNullOrEmpty()) return

        // Payloads that are not strings are skipped without logging.
        if (adView.get() !is String) return

        try {
            val jsonObj = decodeAdView(adView)
            val mediaContents = findParentOfKey(jsonObj.optJSONObject("media"), "contentType")

            mediaContents?.let {
                // findParentOfKey returns an object that holds a child containing contentType, so
                // next() has a key to return. When there are several children, the first key in
                // iteration order is used, which need not be the one that matched.
                val innerJsonObj = it.optJSONObject(it.keys().next())
                // optString yields an empty string when creativeId is absent, which leaves the
                // guard above open for later payloads.
                innerJsonObj?.let { contentJson ->
                    creativeIdValue = contentJson.optString("creativeId")

                    // Must run before parseContent, which branches on the contentFormat set here.
                    applyContentTypeAndFormat(contentJson)

                    // Redirect types skip adType and content parsing; mediaTracker extracts their
                    // tag through findTagAndDecode.
                    if (mediaTracker.isRedirectType(contentType)) {
                        mediaTracker.parseTagData(jsonObj, contentJson, ::findTagAndDecode)
                    } else {
                        applyAdTypeFromJson(contentJson)
                        parseContent(contentJson)
                    }
                }
            }
        } catch (e: Exception) {
            // Covers bad Base64, missing braces and malformed JSON. Fields assigned before the
            // failure keep their values.
            ErrorLogger.log(e)
        }
    }

    /**
     * Strips any text around the JSON body. For example, "xx{"a":1}yy" gives start 2 and end 8, so
     * substring(2, 9) is {"a":1}. With no '{' at all, indexOf returns -1 and substring throws, and
     * setAdView catches that.
     */
    private fun decodeAdView(adView: WeakReference<Any>): JSONObject {
        val base64 = adView.get() as String
        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
        var decodedString = String(decodedBytes, Charsets.UTF_8)

        if (!decodedString.startsWith("{")) {
            // Keep only the part from the first '{' through the last '}'
            val start = decodedString.indexOf("{")
            val end = decodedString.lastIndexOf("}")
            decodedString = decodedString.substring(start, end + 1)
        }

        return JSONObject(decodedString)
    }

    private fun applyContentTypeAndFormat(contentJson: JSONObject) {
        JsonUtils2.runCatchingLogged {
            // A contentType that matches no enum value, or is missing, falls back to UNKNOWN.
            contentType = CreativeType2.values().firstOrNull {
                it.value == contentJson.optString("contentType", "")
            } ?: CreativeType2.UNKNOWN

            // For redirect types, contentFormat keeps whatever value it already had.
            if (mediaTracker.isRedirectType(contentType)) return@runCatchingLogged

            contentFormat = when (contentType) {
                CreativeType2.MRAID_HTML,
                CreativeType2.MRAID_HTML_URL,
                CreativeType2.MRAID_HTML_VIDEO,
                CreativeType2.MRAID_HTML_ENCODED -> AdDataType.MRAID

                CreativeType2.VAST,
                CreativeType2.VAST_ENCODED -> AdDataType.VAST

                CreativeType2.JSON -> AdDataType.JSON
                else -> AdDataType.UNKNOWN
            }
        }
    }

    private fun applyAdTypeFromJson(contentJson: JSONObject) {
        JsonUtils2.runCatchingLogged {
            // For example, "VIDEO" maps to VIDEO, while a missing or unrecognised adType maps to
            // NORMAL.
            adType = when (contentJson.optString("adType", "")) {
                "MRAID" -> CreativeType3.HTML
                "VIDEO" -> CreativeType3.VIDEO
                else -> CreativeType3.NORMAL
            }
        }
    }

    private fun parseContent(contentJson: JSONObject) {
        JsonUtils2.runCatchingLogged {
            val content = contentJson.optString("content")
            when (contentFormat) {
                AdDataType.MRAID -> setMarkup(content)
                AdDataType.VAST -> setVastXml(content)
                AdDataType.JSON -> parseJson(content)
                else -> Unit
            }
        }
    }

    /**
     * Searches the nested JSON for "ad_html" first and "markup" second; the first non-blank value
     * wins. That value is URL-decoded, for example "%3Cdiv%3E" becomes "<div>". If decoding fails
     * or gives a blank result, the raw value is used. decodedUrl is updated only on a successful,
     * non-blank decode.
     */
    fun findTagAndDecode(contentJson: JSONObject): String? = runCatchingLogged {
        var adHtml: String? = null

        listOf("ad_html", "markup").forEach { key ->
            if (adHtml == null) {
                val value: String? = findValueByKey(contentJson, key)
                if (!value.isNullOrBlank()) {
                    adHtml = JsonUtils2.runCatchingLogged {
                        val decoded = URLDecoder.decode(value, "UTF-8")
                        if (decoded.isNullOrBlank()) null else {
                            decodedUrl = decoded
                            decoded
                        }
                    } ?: value
                }
            }
        }

        adHtml
    }

    private fun parseJson(jsonContent: String) {
        try {
            val json = JSONObject(jsonContent)
            // data is assigned before landing_page is added, so a failure in put leaves data
            // without a landing page.
            data = json
            val storeUrl = AppUtils.getPlayStoreUrl(json.optString("appStoreId"))
            data?.put("landing_page", storeUrl)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * The content must itself be a JSON object; otherwise JSONObject throws, and parseContent's
     * wrapper logs and absorbs it.
     */
    fun setMarkup(adContent: String) {
        markup = findTagAndDecode(JSONObject(adContent))
    }

    fun setVastXml(vastContent: String) {
        // Only VAST_ENCODED content is Base64-decoded, falling back to the raw text if decoding
        // fails. The result is then URL-decoded when it contains '%' or '+'.
        vastXml = vastContent.takeIf { contentType == CreativeType2.VAST_ENCODED }
            ?.let { runCatching { String(Base64.decode(it, Base64.DEFAULT)) }.getOrNull() }
            ?: vastContent

        vastXml = decodeUrlIfEncoded(vastXml)
    }
}
