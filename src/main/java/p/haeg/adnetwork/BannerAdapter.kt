/*
 * Reads the raw bid string that an AdMetaDataExtractor hands in through setAdView and pulls banner
 * metadata out of it. setAdView is the only place that fills the fields. It reads the string as
 * JSON, or AES-decodes it with IronSourceAES first. It then URL-decodes the adMarkup value and
 * keeps the first seatbid bid. From that bid it derives the creative id, MRAID/JSON type,
 * VIDEO/HTML platform and HTML/MRAID content. The getters only return those cached values, so they
 * stay null or default until a successful setAdView call.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.utils.IronSourceAES
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONObject

open class BannerAdapter(private val adFormat: AdFormat) : AdMetaDataExtractor<Any>() {

    private var _data: JSONObject? = null
    private var _creativeId: String? = null
    private var _adContentId: String? = null
    private var _platform: CreativeType3 = CreativeType3.UNKNOWN
    private var _refType: AdDataType = AdDataType.JSON

    override val refType: AdDataType
        get() = _refType

    override val platform: CreativeType3
        get() = _platform

    override val extractorName: String
        get() = _creativeId ?: ""

    override fun getData(): JSONObject? = _data

    override val adId: String?
        get() = _adContentId

    override val metaDataSource: NativeAdType?
        get() {
            // Only interstitial and rewarded formats have a metadata source; every other format
            // yields null.
            return when (adFormat) {
                AdFormat.INTERSTITIAL -> NativeAdType.INTERSTITIAL_AD_JSON
                AdFormat.REWARDED -> NativeAdType.REWARDED_AD_JSON
                else -> null
            }
        }

    override fun getAdContentId(adView: Any?): String? {
        return _adContentId
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Parsing runs once per creative, and later calls are ignored. If the bid has no "crid",
        // optString leaves an empty id, so a later call parses again.
        if (_creativeId?.isNotEmpty() == true) return
        if (adView.get() !is String) return // Only raw bid data strings are handled.

        JsonUtils2.runCatchingLogged {
            val bidData = adView.get() as String
            // Plain JSON is used as is, anything else is AES-encoded by IronSource.
            val sData = if (bidData.startsWith("{")) {
                bidData
            } else {
                IronSourceAES.decode(
                    IRONSOURCE_DECRYPTION_KEY,
                    bidData
                )
            }
            val jo = JSONObject(sData)
            // findValueByKey searches for the key; a missing adMarkup leaves _data null, so the
            // creative id also stays null.
            val adMarkup = JsonUtils2.findValueByKey(jo, "adMarkup") as String?
            if (adMarkup != null) {
                // seatbid is read as an object, not an array. An empty bid array makes
                // getJSONObject(0) throw inside runCatchingLogged, which leaves _data unset.
                _data = JSONObject(URLDecoder.decode(adMarkup, "utf-8"))
                    .optJSONObject("seatbid")
                    ?.optJSONArray("bid")
                    ?.getJSONObject(0)
            }
            _creativeId = _data?.optString("crid")
            _data?.optJSONObject("ext")?.let {
                val type = it.optString("type")
                // The comparison ignores case, so "mraid" also counts; any other type, or an empty
                // one, falls back to JSON.
                _refType = if (type.equals("MRAID", true)) AdDataType.MRAID else AdDataType.JSON
            }

            _data?.let { json ->
                val videoSource =
                    JsonUtils2.findValueByKey(json, "videoSource") as JSONObject?
                if (videoSource != null) {
                    // An mp4 format key marks the creative as VIDEO and leaves the content id
                    // untouched. Otherwise it is HTML, and the content comes from "mraid" or, when
                    // that is empty, from "html".
                    if (videoSource.has("videoformat_mp4"))
                        _platform = CreativeType3.VIDEO
                    else {
                        _adContentId = videoSource.optString("mraid")
                        if (_adContentId.isNullOrEmpty()) {
                            _adContentId = videoSource.optString("html")
                        }
                        _platform = CreativeType3.HTML
                    }
                }
            }
        }
    }

    override fun clearAdView() {

    }

    /**
     * Platform and ref type are not reset here, so they keep the last parsed values.
     */
    override fun release() {
        _creativeId = null
        _data = null
        _adContentId = null
    }

    fun getExtraData(): Void? = null

    companion object {
        private const val IRONSOURCE_DECRYPTION_KEY = "IRONSOURCE_DECRYPTION_KEY_PLACEHOLDER"
    }
}
