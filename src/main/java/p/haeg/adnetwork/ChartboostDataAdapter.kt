/*
 * Pulls the creative id and ad markup out of a Chartboost Ad object by reflection, steered by keys
 * in AdNetworkConfig6. setAdView does this in one pass: it finds the Ad, reads its markup to get
 * the id, falls back to a second id lookup, then reads a parent map whose decoded adm replaces the
 * content.
 */
package p.haeg.adnetwork

import com.chartboost.sdk.ads.Ad
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class ChartboostDataAdapter(
    private val config: AdNetworkConfig6,
) : AdViewHolder<Any> {

    var creativeId: String = ""
        private set

    var adContent: String? = null
        private set

    override fun getData(): String? = adContent

    override fun clearAdView() {
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Once a creative id is held, later views are ignored, so a successful extraction is not
        // redone.
        if (!creativeId.isBlank()) return
        if (!ClassAvailability.isAvailable("com.chartboost.sdk.ads.Ad")) return

        val ad = ReflectionHelper.extract(
            ReflectionId.CHARTBOOST_BANNER_DATA_OBJ,
            Ad::class.java,
            adView.get(),
            config.adObjConfig.md
        ) ?: return
        val details = config.cidConfig
        val markup = AdMarkupExtractor.extract(
            ReflectionId.CHARTBOOST_BANNER_DATA,
            ad,
            details.key,
            details.md
        ) ?: return
        // parseCreativeId sets creativeId as a side effect and returns the content: null for JSON
        // markup, the raw string otherwise.
        adContent = parseCreativeId(markup.value)
        if (creativeId.isBlank()) {
            creativeId = extractCrid(ad).orEmpty()
        }
        applyMarkup(
            AdMarkupExtractor.extract(
                ReflectionId.CHARTBOOST_BANNER_DATA_PARENT,
                ad,
                details.rawCidRawData ?: "post_video",
                details.md
            )
        )
    }

    private fun parseCreativeId(data: Any?): String? { return try {
        if (data !is String) return null
        creativeId = JSONObject(data).optString("crid")
        null
    } catch (e: JSONException) {
        // For markup that is not JSON, the first regex match is wrapped in braces and parsed; a
        // match of "crid":"abc" becomes {"crid":"abc"} and gives the id abc.
        Regex(config.cidConfig.reg!!).findAll(data as String).firstOrNull()
            ?.groups?.firstOrNull()?.value?.apply {
                try {
                    creativeId = JSONObject("{$this}").optString("crid")
                } catch (e: JSONException) {
                    ErrorLogger.log(e)
                }
            }
        data as String
    } }

    private fun extractCrid(ad: Ad): String? {
        return try {
            config.altCidConfig?.let {
                AdDataExtractor2.extractJson(
                    ReflectionId.CHARTBOOST_BANNER_CRID, ad,
                    it.me, it.keys, it.md
                )?.optString(it.value)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    private fun applyMarkup(adData: ReflectionResult<String>?) {
        (adData?.value as? Map<*, *>)?.let {
            try {
                // A missing or non-string adm throws here and is only logged, leaving adContent
                // unchanged; with no encoding entry the content is decoded with an empty encoding.
                val adm = it["{% adm %}"] as String
                it["{% encoding %}"]?.apply {
                    adContent = ContentDecoder.decodeContent(this as? String, adm)
                } ?: ContentDecoder.decodeContent("", adm).also { adContent = it }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }
}
