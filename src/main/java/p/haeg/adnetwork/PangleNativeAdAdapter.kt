/*
 * Pulls creative metadata from a Pangle native ad and builds a small JSON record holding the
 * landing page, a media link, the creative id and the description. The config is fetched from
 * AdapterManager as NativeDetailsConfig at construction and again in clearAdView. setAdView
 * extracts a JSON object from the ad's nativeAdData through reflection and reads the creative id
 * and a click id from it. It builds the record only when the click id is non-empty. getData
 * returns that record until release clears both data and config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleNativeAdAdapter(
    private val adObject: Any?
) : AdMetaDataExtractor<Any>() {

    private var data: JSONObject? = null
    private var config: NativeDetailsConfig? = null
    /**
     * Empty until setAdView finds a value, and extractorName returns it as well.
     */
    override var creativeId: String = ""

    init {
        loadConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Checks by name that the Pangle class can be loaded before the cast below refers to
        // PAGNativeAd.
        if (ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            val nativeAd = adObject as? PAGNativeAd
            if (nativeAd != null) {
                AdDataExtractor2.extractJsonObject(
                    ReflectionId.PANGLE_NATIVE_JSON_DATA,
                    nativeAd.nativeAdData,
                    config?.jsonData?.getMe(),
                    config?.jsonData?.getKeys(),
                    config?.jsonData?.getMd()
                )?.let { extraMediaInfo ->
                    creativeId = extraMediaInfo.optString(config?.jsonData?.getValue(), "")
                    // When the click id is empty nothing is built, so getData keeps whatever it
                    // held before.
                    extraMediaInfo.optString(config?.landingPage?.getKey())
                        ?.takeIf { it.isNotEmpty() }?.let { clickId ->
                            buildAdData(resolveLandingPage(nativeAd, clickId), nativeAd)
                        }
                }
            }
        }
    }

    override fun clearAdView() {
        loadConfig()
    }

    override val platform: CreativeType3
        get() = CreativeType3.UNKNOWN

    override val extractorName: String
        get() = creativeId

    override fun release() {
        data = null
        config = null
    }

    override fun getData(): JSONObject? {
        return data
    }

    fun getExtraData(): Nothing? = null

    private fun loadConfig() {
        // The plain cast throws if the registry returns null or another type.
        config = AdapterManager.getDefaultInstance().getAdObject(AdSdk.PANGLE, AdFormat.NATIVE)
                as NativeDetailsConfig
    }

    private fun resolveLandingPage(pangleNativeAd: PAGNativeAd, clickId: String): String? {
        AdMarkupExtractor.extract(
            ReflectionId.PANGLE_NATIVE_GOOGLE_PLAY, pangleNativeAd, GOOGLE_PLAY_URL, 4
        )?.takeIf { googlePlay ->
            googlePlay.value != null && googlePlay.value!!.isNotEmpty()
        }?.let { googlePlay ->
            val rawValue = googlePlay.value!!
            // Once the markup value is non-empty the method returns here, even if the JSON has no
            // app entry, so the reflection fallback is skipped.
            return if (rawValue.startsWith("{")) {
                // The app entry sits in the first creative when present, else at the root
                val googlePlayJson = JSONObject(rawValue)
                (googlePlayJson.optJSONArray("creatives")?.optJSONObject(0) ?: googlePlayJson)
                    .optJSONObject("app")?.optString("download_url")
            } else rawValue
        }
        // Falls back to depth 0 when no landing page config is loaded.
        return ReflectionHelper.getObjectsOrEmpty(
            String::class.java,
            pangleNativeAd.nativeAdData,
            config?.landingPage?.getMd() ?: 0
        ).filter { it.startsWith(clickId) && it.length > clickId.length + 1 }
            .map { it.substring(clickId.length + 1) }
            .firstOrNull { value -> !value.startsWith("{") }
    }

    private fun buildAdData(landingPage: String?, pangleAdData: PAGNativeAd) {
        val pangleNativeAdData = pangleAdData.nativeAdData
        // Image ads store the icon URL under image_link, and every other media type stores
        // resolveVideoUrl's result under video_link.
        val imageData = if (pangleNativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage) Pair(
            "image_link", pangleNativeAdData.icon.imageUrl
        ) else Pair("video_link", resolveVideoUrl(pangleAdData))

        // Replaces data as a whole. JSONObject.put with a null value removes the key, so a null
        // landing page leaves no landingPage entry.
        data = JSONObject().apply {
            put("landingPage", landingPage)
            put(imageData.first, imageData.second)
            put("creativeId", creativeId)
            put("description", pangleNativeAdData.description)
        }
    }

    /**
     * Keeps the first URL from the configured markup that matches the config regex; no URL passes
     * when the regex is absent. If none is found it takes any URL on the ad object containing
     * ".mp4", and otherwise returns "".
     */
    private fun resolveVideoUrl(pangleAdData: PAGNativeAd): String {
        val pangleNativeAdData = pangleAdData.nativeAdData
        AdMarkupExtractor.extract(
            ReflectionId.UNCACHEABLE, pangleNativeAdData, config?.data?.getKey() ?: "", config?.data?.getMd() ?: 0
        )?.value?.let { rawValue ->
            UrlExtractor.getUrlsOrEmpty(rawValue, config?.data?.getMl()).filter { url ->
                config?.data?.getReg()?.let { regex ->
                    Regex(regex).findAll(url).toList().isNotEmpty()
                } ?: false
            }.firstOrNull()
        }?.let { url ->
            return url
        }

        UrlExtractor.getUrlsOrEmpty(pangleAdData, 2).firstNotNullOfOrNull { url ->
            url.takeIf { it.contains(".mp4") }
        }?.let { url ->
            return url
        }

        return ""
    }

    companion object {
        private const val GOOGLE_PLAY_URL = "play.google.com"
    }
}
