/*
 * Receives a loaded bid on success, or an error on failure.
 */
package co.galvodex.rtb

import co.galvodex.sdk.PradoError

interface PradoBidCallback {
    fun onBidResponse(bid: PradoBid)
    fun onError(error: PradoError)
}
