/*
 * Parses a bid response string passed in through setAdView and exposes the first bid's creative
 * id, markup and kind. The string is either JSON with a URL-encoded adMarkup field or a payload
 * that ClassAvailability.decompress turns into JSON; both routes end in parseBid. adSlot returns
 * the markup only for MRAID, while getData returns it for either kind.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class WeakAdViewHolder : AdMetaDataExtractor<Any>() {
    private var rawData: String? = null
    private var markup: String? = null
    private var creativeIdVal: String = ""
    private var refTypeVal: AdDataType = AdDataType.UNKNOWN
    private var platformVal: CreativeType3 = CreativeType3.UNKNOWN

    override val extractorName: String
        get() = creativeIdVal

    override val refType: AdDataType
        get() = refTypeVal

    override val platform: CreativeType3
        get() = platformVal

    override fun setAdView(adView: WeakReference<Any>) {
        // Parsing runs only while no non-blank markup is held, so the first successful parse stays
        // until release clears it. A referent that is not a String, or has been collected, sets
        // rawData to null and returns.
        if (markup.isNullOrBlank()) {
            rawData = adView.get() as? String
            if (rawData == null) return
            JsonUtils2.runCatchingLogged {
                // A payload starting with "{" is JSON carrying a URL-encoded "adMarkup" field;
                // anything else is base64 gzip, handed to ClassAvailability.decompress.
                if (rawData?.startsWith("{") == true) {
                    val adMarkup =
                        rawData?.let { JSONObject(it).optString("adMarkup") }?.let {
                            URLDecoder.decode(
                                it,
                                "utf-8"
                            )
                        } ?: return@runCatchingLogged null
                    parseBid(adMarkup)
                } else {
                    parseBid(ClassAvailability.decompress(rawData) ?: return@runCatchingLogged null)
                }
            }
        }
    }

    private fun parseBid(decodedData: String) {
        val bid = JSONObject(decodedData)
        // The value that findValueByKey finds under "bid" is cast to a JSONArray, and only its
        // first entry is used. With an empty array, getJSONObject(0) throws.
        val bidDetails = JsonUtils2.findValueByKey<Any>(bid, "bid") as JSONArray?

        val firstBid = bidDetails?.getJSONObject(0)

        firstBid?.let {
            creativeIdVal = it.optString("crid")

            // optString returns "" for a missing adm, so markup is non-null here and the check
            // below always runs. Empty markup counts as MRAID/HTML, yet the isNullOrBlank guard
            // lets a later setAdView parse again. For example "<?xml version=..." becomes
            // VAST/VIDEO, while "<div>" becomes MRAID/HTML.
            markup = it.optString("adm")
            markup?.let { markupString ->
                if (markupString.startsWith("<VAST", ignoreCase = true) || markupString.startsWith(
                        "<?xml", ignoreCase = true
                    )
                ) {
                    refTypeVal = AdDataType.VAST
                    platformVal = CreativeType3.VIDEO
                } else {
                    refTypeVal = AdDataType.MRAID
                    platformVal = CreativeType3.HTML
                }
            }
        }
    }

    override val adSlot: String?
        get() = if (refTypeVal == AdDataType.MRAID) markup else null

    override fun clearAdView() {
    }

    override fun getData(): String? {
        return markup
    }

    /**
     * Clearing markup reopens setAdView for a new parse. The creative id and types keep the last
     * parse's values until then.
     */
    override fun release() {
        rawData = null
        markup = null
    }
}
