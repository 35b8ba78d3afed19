package com.cymevia.sdk.rtb

import com.cymevia.sdk.KPError

/**
 * A bid: either one this SDK requests through a bid manager (its page), or one handed in as a bid
 * response string. An ad loads from a bid once: the requested bid must be won first
 * (confirmWin), must not have expired (the response's exp, in seconds), and is closed by the load.
 */
open class KPBid {
    /**
     * Stays null for a bid handed in as a response string; every manager call is then skipped.
     */
    private var bidManager: KPBidManager? = null
    private var bidResponse: KPBidResponse? = null
    private var receivedAt = 0L
    private var closed = false
    var contextId: Int = 0
        private set

    constructor(bidResponseStr: String) {
        // A string that does not decode leaves no response: id and rtbResponse are "", price is
        // -1.0, and loading fails as closed.
        KPBidResponse.decode(bidResponseStr)?.let { setBidResponse(it) }
    }

    constructor(kpBidManager: KPBidManager) {
        bidManager = kpBidManager
        contextId = kpBidManager.contextId
    }

    val id: String
        get() = bidResponse?.id ?: ""

    val rtbResponse: String
        get() = bidResponse?.jsonStr ?: ""

    val price: Double
        get() = bidResponse?.price ?: -1.0

    fun requestBid() {
        bidManager?.load()
    }

    fun setBidResponse(response: KPBidResponse) {
        bidResponse = response
        receivedAt = System.currentTimeMillis()
    }

    /**
     * A requested bid reports its manager's state; a handed-in bid is loaded once it holds a
     * response.
     */
    fun isLoaded(): Boolean = bidManager?.isLoaded ?: (bidResponse != null)

    fun isWon(): Boolean = bidManager?.isWon ?: false

    fun isExpired(): Boolean {
        val exp = bidResponse?.exp ?: return false
        // exp counts seconds from receipt; 0 or less never expires. Example: exp 300 expires
        // 300000 ms after receivedAt.
        return exp > 0 && System.currentTimeMillis() > receivedAt + exp * 1000L
    }

    fun confirmWin(nextHighestPrice: Double) {
        bidManager?.confirmWin(nextHighestPrice)
    }

    fun confirmLoss(winningPrice: Double, lostReason: Int) {
        bidManager?.confirmLoss(winningPrice, lostReason)
    }

    fun processLoadFromBid(): Result<Unit> {
        val manager = bidManager
        return when {
            // Closed is checked before expiry, and expiry before the win, so a closed bid always
            // fails with BID_CLOSED.
            closed || manager?.isClosed == true || (manager == null && bidResponse == null) ->
                Result.failure(KPError(KPError.BID_CLOSED, "Bid is closed"))
            isExpired() -> Result.failure(KPError(KPError.BID_EXPIRED, "Bid expired"))
            manager != null && !manager.isWon -> Result.failure(KPError(KPError.BID_WIN_NOT_CONFIRMED, "Bid win not confirmed"))
            else -> {
                // Closing here makes any later load from this bid fail.
                closed = true
                manager?.close()
                Result.success(Unit)
            }
        }
    }
}
