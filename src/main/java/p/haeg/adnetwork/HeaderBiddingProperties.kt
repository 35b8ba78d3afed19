package p.haeg.adnetwork

/**
 * Represents the properties related to header bidding for an ad.
 * This class is typically used to store information about the winning bid in header bidding scenarios.
 */
data class HeaderBiddingProperties(
    /**
     * The name of the bidder or entity that won the header bidding auction.
     */
    val biddingName: String? = null,

    /**
     * The name of the vendor or SDK associated with the winning bid.
     */
    val vendorName: String? = null,

    /**
     * The CPM (Cost Per Mille or thousand impressions) of the winning bid.
     */
    val cpm: Double? = null,

    /**
     * The currency in which the CPM is expressed (e.g., "USD", "EUR").
     */
    val currency: String? = null,

    /**
     * The creative identifier associated with the winning bid.
     */
    val creativeId : String? = null
)
