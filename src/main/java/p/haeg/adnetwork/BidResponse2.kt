/*
 * Decodes a Base64 bid payload into ad markup plus creative and auction ids, and classifies the
 * markup as VAST video or MRAID HTML. setAdView is the entry point: it decodes the payload, then
 * routes to parseSeatBid when a seatbid array is found and to parseRenderables otherwise. Both
 * paths fill the same mutable fields, which the overridden getters expose, such as adId returning
 * vastXml and adSlot returning mraidHtml.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import android.util.Base64
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

class BidResponse2 : AdMetaDataExtractor<Any>() {
    var auctionId: String? = null
    override var creativeId: String = ""
    var adMarkup: String? = null
    var vastXml: String? = null
    var mraidHtml: String? = null
    var rawBiddingData: String? = null

    var adType: AdDataType
    var mediaType: CreativeType3

    init {
        adType = AdDataType.UNKNOWN // Default initialization
        mediaType = CreativeType3.UNKNOWN
    }

    override val refType: AdDataType get() = adType

    override val platform: CreativeType3 get() = mediaType

    override val extractorName: String
        get() = creativeId

    override val adSlot: String?
        get() = mraidHtml

    override val adId: String?
        get() = vastXml

    /**
     * Clears only the raw payload and the markup; vastXml, mraidHtml, both ids and both types keep
     * their values.
     */
    override fun release() {
        rawBiddingData = null
        adMarkup = null
    }

    override fun getData(): String? = adMarkup

    override val metaDataSource: Nothing?
        get() = null

    override fun clearAdView() {
    }

    override fun setAdView(adView: WeakReference<Any>) {

        // Once markup is set, later calls are ignored, so a response is parsed at most once unless
        // release clears adMarkup first.
        if (!adMarkup.isNullOrBlank()) return

        // A referent that is not a String, or that has already been collected, leaves
        // rawBiddingData null and ends the call.
        this.rawBiddingData = adView.get() as? String
        if (this.rawBiddingData == null) return
        JsonUtils2.runCatchingLogged {

            val decodedJSON = JSONObject(String(Base64.decode(rawBiddingData, Base64.DEFAULT), StandardCharsets.UTF_8))
            val seatBidArray = JsonUtils2.findValueByKey<JSONArray>(decodedJSON, "seatbid")
            if (seatBidArray != null) {
                parseSeatBid(seatBidArray)
            } else {
                parseRenderables(decodedJSON)
            }
        }
    }

    private fun parseRenderables(decodedJSON: JSONObject) {
        val renderablesArray = decodedJSON.optJSONArray("renderables")
        // Only the first renderable is read; with no array or no first object, adMarkup becomes
        // null and the else branch still marks the ad MRAID with a null mraidHtml.
        val renderablesObject = renderablesArray?.optJSONObject(0)
        adMarkup = renderablesObject?.optString("adm")
        val markupType = renderablesObject?.optString("markup_type").orEmpty().lowercase()

        // Any one signal suffices: markup_type "vast" in any case, or markup containing "<VAST" or
        // "<?xml" ignoring case; for example, markup_type "banner" with adm starting "<?xml" is
        // still treated as VAST.
        when {
            markupType == "vast" ||
                adMarkup?.contains("<VAST", ignoreCase = true) == true ||
                adMarkup?.contains("<?xml", ignoreCase = true) == true -> {
                adType = AdDataType.VAST
                mediaType = CreativeType3.VIDEO
                vastXml = adMarkup
            }

            else -> {
                adType = AdDataType.MRAID
                mediaType = CreativeType3.HTML
                mraidHtml = adMarkup
            }
        }

        val config = decodedJSON.optJSONObject("config")
        val trackers = config?.optJSONArray("event_trackers")
        val trackersCount = trackers?.length() ?: 0
        // Stops as soon as both ids are non-blank; an id left blank by an earlier tracker is tried
        // again from the later ones.
        for (i in 0 until trackersCount) {
            if (creativeId.isBlank().not() && auctionId.isNullOrBlank().not()) {
                break
            }
            val body = trackers?.optJSONObject(i)?.optString("body")
            if (!body.isNullOrBlank() && body.contains("{")) {
                // A body that contains a brace but is not valid JSON throws JSONException here,
                // and the exception leaves this method.
                val nestedJSON = JSONObject(body)
                if (creativeId.isBlank()) {
                    creativeId = nestedJSON.optString("creative_id")
                }
                if (auctionId.isNullOrBlank()) {
                    auctionId = nestedJSON.optString("auction_id")
                }
            }
        }
    }

    fun parseSeatBid(seatBidArray: JSONArray) {

        // Reads only the first seat and its first bid; when there is none, every field keeps its
        // previous value.
        val seatBid = seatBidArray.optJSONObject(0)
        val bidArray = seatBid?.optJSONArray("bid")
        val bid = bidArray?.optJSONObject(0)
        bid?.let {
            creativeId = it.optString("crid")
            auctionId = it.optString("id")
            val adm = it.optString("adm")
            // Falls back to the raw markup when it is not Base64
            adMarkup = try {
                String(Base64.decode(adm, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                adm
            }
            when {
                adMarkup?.contains("<VAST", ignoreCase = true) == true ||
                    adMarkup?.contains("<?xml", ignoreCase = true) == true -> {
                    adType = AdDataType.VAST
                    mediaType = CreativeType3.VIDEO
                    vastXml = adMarkup
                }

                adMarkup != null -> {
                    adType = AdDataType.MRAID
                    mediaType = CreativeType3.HTML
                    mraidHtml = adMarkup
                }

                else -> {
                }
            }
        }
    }


}
