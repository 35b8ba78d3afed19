/*
 * Extracts metadata from a GAM native ad: setAdView pulls a JSON object out of the ad view using
 * the GAM native config's details, classifies it as video or normal, and looks up a creative id.
 * The config is loaded at construction and again by clearAdView, while release nulls it, so
 * setAdView after release but before clearAdView extracts nothing. The JSON and creative id are
 * each kept once found until release clears them.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class AdmobGamNativeAd(
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val admobGamNativeAdReflectionIds: ReflectionIds
) : AdMetaDataExtractor<Any>() {

    private var nativeAdData: JSONObject? = null
    override var creativeId: String? = null
    private var nativeConfig: GamNativeConfig? = null
    private var mediaType: CreativeType3 = CreativeType3.UNKNOWN

    init {
        loadNativeConfig()
    }

    override fun clearAdView() {
        loadNativeConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Once extraction has produced JSON, later views are ignored until release sets it back to
        // null; a null result is retried on the next call.
        if (nativeAdData != null) return

        val actualMd = nativeConfig?.nativeDetails()?.getActualMd(mediationSdk, adFormat)

        nativeConfig?.let {
            nativeAdData = AdDataExtractor2.extract(
                admobGamNativeAdReflectionIds.jsonObjectId,
                adView.get(),
                it.nativeDetails().getMe(),
                it.nativeDetails().getKeys(),
                actualMd
            )
        }
        resolveNativeData()
        findCreativeId(adView.get())
    }

    override val refType: AdDataType get() = AdDataType.JSON

    private fun resolveNativeData(): JSONObject? {
        return runCatchingLogged {

            nativeAdData?.let {
                // Only a "video" object that holds "vast_xml" makes the ad VIDEO; no "video" key,
                // or one without "vast_xml", gives NORMAL.
                mediaType = if (it.has("video")) {
                    val videoAd = it.optJSONObject("video")
                    if (videoAd?.has("vast_xml") == true) {
                        CreativeType3.VIDEO
                    } else CreativeType3.NORMAL
                } else CreativeType3.NORMAL

                it
            }
        }
    }

    override fun getData(): JSONObject? {
        return nativeAdData
    }

    override val extractorName: String get() {
        return creativeId ?: ""
    }

    override val metaDataSource: NativeAdType get() {
        return when (mediaType) {
            CreativeType3.VIDEO -> NativeAdType.UNIFIED_NATIVE_AD_WITH_VIDEO
            else -> NativeAdType.UNIFIED_NATIVE_AD
        }
    }

    /**
     * With a plain cast, construction and clearAdView throw if the adapter returns null or an
     * object of another type.
     */
    private fun loadNativeConfig() {
        nativeConfig =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.NATIVE)
                    as GamNativeConfig
    }

    override fun release() {
        nativeAdData = null
        creativeId = null
        nativeConfig = null
    }

    fun findCreativeId(objectToSearchIn: Any?) {
        // A non-empty id is kept; null or "" is looked up again, so an earlier lookup that stored
        // "" is retried on the next view.
        if ((creativeId?.length ?: 0) > 0) return
        nativeConfig?.let {
            // The resolved text goes through the config regex; when that yields nothing,
            // creativeId becomes "", which extractorName also returns when no id exists.
            it.resolveCid(objectToSearchIn, mediationSdk, AdFormat.BANNER)?.let { id ->
                creativeId = extractCreativeId(id) ?: ""
            }
        }
    }

    private fun extractCreativeId(from: String): String? {
        nativeConfig?.currentConfig?.let { config ->
            val match: MatchResult? = Regex(config.reg ?: return null).find(from)
            if (match != null) {
                // Takes the text after the first "=" in the whole match, e.g. "cid=123" gives
                // "123"; a match without "=" or with an empty value gives null.
                return match.groupValues[0].split("=").dropLastWhile { it.isEmpty() }.getOrNull(1)
            }
        }

        return null
    }

}
