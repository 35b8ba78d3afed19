/*
 * Bid type built from a raw bid-response string or a bid manager.
 */
package co.galvodex.rtb

import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.rtb.KPBidManager

class PradoBid : KPBid {
    constructor(bidResponseStr: String) : super(bidResponseStr)
    constructor(kpBidManager: KPBidManager) : super(kpBidManager)
}
