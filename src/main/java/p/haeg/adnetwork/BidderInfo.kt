/*
 * Holds a bidder's UUID and an optional factory; as an adapter factory, it creates no adapter.
 */
package p.haeg.adnetwork

class BidderInfo(
    val detailsTypeChooser: BiddingAdapterFactory2?,
    val bidderUUID: String
) : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        return null
    }
}
