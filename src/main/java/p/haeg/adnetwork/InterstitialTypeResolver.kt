/*
 * Reads an OpenWrap bid event passed in through setAdView and keeps its price, partner, creative
 * id, markup and kind for the getters. Until a bid has been read, the getters report UNKNOWN
 * types, an empty name and null values. release drops the markup and ad id but keeps the creative
 * id, the types and the bid info.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.openwrap.core.POBBidEvent
import java.lang.ref.WeakReference
import org.json.JSONObject

class InterstitialTypeResolver(val format : AdFormat) : AdMetaDataExtractor<Any>() {

    private var bidInfo: HeaderBiddingProperties? = null
    private var markup: String? = null
    private var adIdVal: String? = null
    private var creativeIdVal: String = ""
    private var refTypeVal : AdDataType = AdDataType.UNKNOWN
    private var platformVal : CreativeType3 = CreativeType3.UNKNOWN
    private var bidData : JSONObject? = null

    override val extractorName: String
        get() = creativeIdVal

    override fun getData(): JSONObject? {
        return bidData
    }

    override val adViewData: HeaderBiddingProperties? get() {
        return bidInfo
    }

    override fun clearAdView() {
    }

    override fun release() {
        markup = null
        adIdVal = null
        bidData = null
    }

    override val refType: AdDataType
        get() = refTypeVal

    override val platform: CreativeType3
        get() = platformVal

    override val adSlot: String? get() {
        return markup
    }

    override val adId: String? get() {
        return adIdVal
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // This runs only while no creative id is stored, so once a bid with a non-blank creativeId
        // has been read, later calls change nothing. A bid whose creativeId is null or blank
        // leaves the guard open for another event. The class check comes before the cast to
        // POBBidEvent.
        if (creativeIdVal.isNullOrBlank() && ClassAvailability.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBBidEvent")) {
            (adView.get() as POBBidEvent).let {
                it.bid?.let { bid ->
                    bidInfo = HeaderBiddingProperties(
                        currency = "USD",
                        cpm = bid.price,
                        biddingName = "openWrap",
                        vendorName = bid.partnerName,
                        creativeId = bid.creativeId
                    )
                    creativeIdVal = (bid.creativeId ?: "")
                    // The platform follows bid.isVideo alone, independent of the markup check
                    // below.
                    platformVal =
                        if (bid.isVideo) CreativeType3.VIDEO else CreativeType3.HTML
                    val adMarkup = bid.renderableContent
                    // VAST markup, in any case and with or without one space after the bracket, is
                    // stored in adIdVal and marked VAST. Any other markup, null included, is
                    // stored in markup and marked MRAID. For example "<vast version=..." is
                    // returned by adId, while "<html>" is returned by adSlot.
                    if (adMarkup != null && (adMarkup.startsWith("<VAST", ignoreCase = true) || adMarkup.startsWith(
                            "< VAST", ignoreCase = true
                        ))
                    ) {
                        refTypeVal = AdDataType.VAST
                        adIdVal = adMarkup
                    } else {
                        refTypeVal = AdDataType.MRAID
                        markup = adMarkup
                    }
                }
            }
        }
    }


}
