/*
 * Holds one Nimbus bid for in-app bidding. On setAdView it pulls the NimbusResponse from the
 * params and records the creative id, the creative type and a HeaderBiddingProperties. It then
 * classifies the returned markup as VAST or MRAID. adDataType doubles as the already-fetched flag,
 * so once markup is classified, later setAdView calls do nothing. adViewData exposes the bid info,
 * while clearAdView and getData hold nothing.
 */
package p.haeg.adnetwork

import com.adsbynimbus.openrtb.response.BidResponse
import com.adsbynimbus.request.NimbusResponse
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class NimbusBidAdapter(private val adNetworkParams: AdNetworkParams) :
    AdViewHolder<InAppBidding> {

    var mraidMarkup: String? = null
        private set
    var vastXml: String? = null
        private set
    private var bidInfo: HeaderBiddingProperties? = null
    var creativeId: String = ""
        private set
    var creativeType: CreativeType3 = CreativeType3.UNKNOWN
        private set
    private var adDataType: AdDataType = AdDataType.UNKNOWN

    fun setAdMarkup(data: String?) {
        try {
            data?.let {
                // Markup that starts with an XML declaration is taken as VAST and everything else
                // as MRAID HTML; null markup leaves every field as it was.
                if (it.startsWith("<?xml")) {
                    adDataType = AdDataType.VAST
                    vastXml = it
                } else {
                    adDataType = AdDataType.MRAID
                    mraidMarkup = it
                    creativeType = CreativeType3.HTML
                }
            }
        } catch (e: Exception) {
        }
    }

    fun fetchMarkup(): String? {
        val nimbusResponse = NimbusAdResolver.getNimbusResponseFromParams(adNetworkParams)
        nimbusResponse?.let {
            it.bid?.let { bid ->
                var creativeIdInfo = bid.crid
                if (creativeIdInfo != null) {
                    // Example: the crid "abc<crid>42" becomes "<crid>42"; the marker itself is
                    // kept because the substring starts at its index.
                    val crIndex = creativeIdInfo.indexOf("<crid>")
                    if (crIndex >= 0) {
                        creativeIdInfo = creativeIdInfo.substring(crIndex, creativeIdInfo.length)
                    }
                    creativeId = creativeIdInfo
                }
                // A VAST ad keeps this type, but MRAID markup later overwrites it with HTML in
                // setAdMarkup.
                creativeType = if (bid.type == "video") CreativeType3.VIDEO else CreativeType3.NORMAL
                // cpm stays in cents as a double, for example 150 cents gives 150.0, labelled usd.
                bidInfo = HeaderBiddingProperties(
                    biddingName = bid.network,
                    vendorName = "nimbus",
                    cpm = bid.bid_in_cents.toDouble(),
                    currency = "usd",
                    creativeId = creativeId
                )


                return bid.markup
            }
        }

        return null
    }

    fun isVast(): Boolean = adDataType == AdDataType.VAST

    override fun setAdView(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // Null markup leaves the type UNKNOWN, so the next call fetches again; the passed weak
        // reference is not used.
        if (adDataType == AdDataType.UNKNOWN) {
            setAdMarkup(fetchMarkup())
        }
    }

    override val adViewData: HeaderBiddingProperties?
        get() = bidInfo

    override fun clearAdView() {}

    override fun getData(): Void? = null
}
