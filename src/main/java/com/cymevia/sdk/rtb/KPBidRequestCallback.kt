package com.cymevia.sdk.rtb

import com.cymevia.sdk.KPError

/**
 * Callback interface used to deliver bid request results.
 */
interface KPBidRequestCallback {
    /**
     * Called with the stored KPBid after its response has been set, or with an already loaded or
     * won bid.
     */
    fun onBidResponse(bid: KPBid)
    fun onError(error: KPError)
}
