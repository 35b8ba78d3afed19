/*
 * Parses a mediated ad response: setAdView takes a string view, passes it through
 * AdLoadTracker.decrypt, parses the result as JSON and keeps its "data" object, then classifies
 * that content as VAST video, HTML or plain JSON using keys and patterns from the config. The
 * classification drives refType, platform and metaDataSource, while adId and adSlot expose the
 * stored VAST and HTML text.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class MediatedAdContent(private val adFormat: AdFormat, private val config: AdNetworkConfigParser) : AdMetaDataExtractor<Any>() {

    private var data: JSONObject? = null

    override var creativeId: String = ""
    var mediaType: CreativeType3 = CreativeType3.UNKNOWN
    var responseType: AdDataType = AdDataType.UNKNOWN
    var vastXml: String? = null
    var htmlData: String? = null

    override fun setAdView(adView: WeakReference<Any>) {
        // A non-string view or blank decrypted text leaves earlier data untouched; text that is
        // not valid JSON makes JSONObject throw.
        val json = (adView.get() as? String)?.let {
            AdLoadTracker.decrypt(it).takeIf { it.isNotBlank() }?.let { JSONObject(it) }
        }
        if (json != null) {
            this.data = json.optJSONObject("data")
            parseAdData()
        }
    }

    override val refType: AdDataType
        get() = responseType

    override val platform: CreativeType3
        get() = mediaType

    override val extractorName: String get() {
        // The id is read lazily from data and cached once non-blank; a missing creative_id gives
        // "" and is looked up again on the next read.
        if (creativeId.isBlank()) {
            creativeId = data?.optString("creative_id").orEmpty()
        }
        return creativeId
    }

    override val metaDataSource: NativeAdType? get() {
        return when (responseType) {
            AdDataType.VAST -> NativeAdType.INTERSTITIAL_VAST
            AdDataType.JSON -> NativeAdType.INTERSTITIAL_AD_JSON
            else -> null
        }
    }

    override fun getData(): Any? {
        return data
    }

    override val adSlot: String?
        get() = htmlData

    override val adId: String?
        get() = vastXml

    override fun release() {
        data = null
    }

    override fun clearAdView() {
        // no op
    }

    private fun parseAdData() {
        val data = data ?: return
        val videoData = data.optJSONObject("video")?.optString("data")
        val displayData = data.optJSONObject("display")?.optString("data")

        if (!videoData.isNullOrBlank()) {
            mediaType = CreativeType3.VIDEO
        }
        // Display data is checked second, so when both video and display are non-blank, mediaType
        // ends as HTML.
        if (!displayData.isNullOrBlank()) {
            mediaType = CreativeType3.HTML
        }

        // Prefix matching ignores case, and either the main or backup VAST key is enough.
        val isVast = config.vastData.key?.let { (videoData.orEmpty()).startsWith(it, true) } == true
                || config.vastDataBackup.key?.let { (videoData.orEmpty()).startsWith(it, true) } == true

        val isHtml = config.data.key?.let { (displayData.orEmpty()).startsWith(it, true) } == true ||
                config.data.reg?.let { (displayData.orEmpty()).contains(it) } == true

        // VAST wins over HTML, so a response matching both stores only vastXml and reports VAST; a
        // response matching neither is JSON with both texts left null.
        responseType = when {
            isVast -> {
                vastXml = videoData
                AdDataType.VAST
            }
            isHtml -> {
                htmlData = displayData
                AdDataType.MRAID
            }
            else -> AdDataType.JSON
        }
    }
}
