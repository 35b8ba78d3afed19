/*
 * Drives one bid through an HTML bidder loaded into a web view, tracking progress in bidState and
 * reporting to a BidManagerListener. load moves NOT_INITIALIZED to INITIALIZING and arms a ten
 * second timeout; the web view's ready signal moves to INITIALIZED and then REQUESTING_BID, and a
 * decoded response gives BID_LOADED. From there confirmWin leads to WON and confirmLoss to LOST,
 * which becomes CLOSED when the web view finishes its session. Errors, timeouts and failed
 * decoding go through onError, which reports the error, destroys the web view and closes the bid.
 */
package com.cymevia.sdk.rtb

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cymevia.general.database.ServerConfigStorage
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper
import com.cymevia.sdk.ads.internal.html_view.IOnHtmlWebViewInterface
import com.cymevia.sdk.server.APIManager
import java.util.Timer
import java.util.TimerTask

/**
 * Class responsible for
 * loading a BidRequestHtml on WebView
 * requesting a bid
 * managing communication with the WebView,
 * Manages the bidding cycle:
 * load, request bid, win/lose confirmation, and session cleanup.
 */
class KPBidManager constructor(
    internal val adType: AdType,
    context: Context,
    apiManager: APIManager,
    private var callback: BidManagerListener
) {
    /**
     * Holds only the hash code of the Context, not the Context itself.
     */
    internal var contextId: Int = context.hashCode()

    private val TAG = this.javaClass.simpleName
    private var webViewWrapper =
        HtmlViewWrapper(context, apiManager, false).apply {
            setHtmlWebViewListener(object : IOnHtmlWebViewInterface {
                override fun onViewReady() {
                    KPLogger.d(TAG, "initialized")
                    // The state is set before onWebViewInitialized is called, because that method
                    // requests the bid only when it finds INITIALIZED.
                    bidState = BidState.INITIALIZED
                    onWebViewInitialized()
                }

                override fun onErrorReceived(message: String) {
                    onError(KPError(10400, message))
                }

                override fun onFinishBidSession() {
                    clearWebSession()
                    if (bidState == BidState.LOST) {
                        bidState = BidState.CLOSED
                    }
                }

                override fun onBidResponse(bidResponseStr: String) {
                    KPBidResponse.decode(bidResponseStr)?.let {
                        bidState = BidState.BID_LOADED
                        callback.onBidResponse(bidResponse = it)
                    } ?: kotlin.run {
                        // An undecodable response closes the bid before the error is reported and
                        // the web session is torn down.
                        bidState = BidState.CLOSED
                        onError(
                            error = KPError(
                                10400,
                                "Failed to decode bid response"
                            )
                        )

                    }
                }

                override fun onBidRequestError(error: KPError) {
                    onError(error)
                }
            })
        }

    private var timeOutTimer: Timer? = null

    private fun clearWebSession() {
        // The timer is cancelled but the field is not cleared, and the web view is destroyed on
        // the main thread whichever thread calls this.
        timeOutTimer?.cancel()
        Handler(Looper.getMainLooper()).post {
            webViewWrapper.destroy()
        }
    }

    private fun onWebViewInitialized() {
        KPLogger.d(TAG, "request bid")
        // Reaching this point cancels the initialization timeout armed by load.
        stopTimeOut()
        if (bidState == BidState.INITIALIZED) {
            bidState = BidState.REQUESTING_BID
            webViewWrapper.requestBid(adType)
        } else {
            onError(
                KPError(
                    10415,
                    bidState.errorMessage()
                )
            )
        }
    }

    private fun stopTimeOut() {
        timeOutTimer?.cancel()
        timeOutTimer = null
    }

    /**
     * Replaces any running timer; with the default of 10 seconds the check runs after 10000 ms and
     * reports TimeOut unless bidState then equals to. The task runs on the Timer's own background
     * thread, so onError may be called off the main thread.
     */
    private fun transitionBidState(from: BidState, to: BidState, timeoutSeconds: Long = 10) {
        stopTimeOut()
        val timer = Timer()
        timeOutTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (bidState != to) {
                    onError(KPError(10400, "TimeOut"))
                }
            }
        }, timeoutSeconds * 1000)
    }

    private var bidState: BidState = BidState.NOT_INITIALIZED

    interface BidManagerListener {
        fun onBidResponse(bidResponse: KPBidResponse)
        fun onError(error: KPError)
        fun clearBidSession()
    }

    enum class BidState {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED,

        REQUESTING_BID,
        BID_LOADED,
        WON,
        LOST,

        CLOSED;

        fun errorMessage(): String {
            return when (this) {
                NOT_INITIALIZED -> "is not initialized"
                INITIALIZING -> "is initializing"
                INITIALIZED -> "is initialized"

                REQUESTING_BID -> "is requesting bid"
                BID_LOADED -> "bid loaded"
                WON -> "is won"
                LOST -> "is lost"

                CLOSED -> "is closed"
            }
        }
    }

    /**
     * True for every state after NOT_INITIALIZED, including CLOSED.
     */
    val isInitialized: Boolean
        get() = bidState != BidState.NOT_INITIALIZED

    val isLoaded: Boolean
        get() = bidState == BidState.BID_LOADED

    val isWon: Boolean
        get() = bidState == BidState.WON

    val isLost: Boolean
        get() = bidState == BidState.LOST

    val isClosed: Boolean
        get() = bidState == BidState.CLOSED

    fun load() {
        KPLogger.d(TAG, "Start biding for $adType")

        // Each manager loads only once: any state other than NOT_INITIALIZED is reported as error
        // 100 with that state's message.
        when (bidState) {

            BidState.INITIALIZING,
            BidState.INITIALIZED,
            BidState.REQUESTING_BID,
            BidState.BID_LOADED,
            BidState.WON,
            BidState.LOST,
            BidState.CLOSED -> {
                KPLogger.d(TAG, bidState.errorMessage())
                callback.onError(KPError(100, bidState.errorMessage()))
            }

            BidState.NOT_INITIALIZED -> {
                if (webViewWrapper.webViewInitialized) {
                    bidState = BidState.INITIALIZING
                    transitionBidState(BidState.INITIALIZING, BidState.INITIALIZED)
                    val rtbHtml =
                        ServerConfigStorage.getInstance().loadAppProperties().rtbBidderHtmlLink
                    // The bidder page address comes from the stored server app properties.
                    webViewWrapper.loadHtml(rtb_bidder_url = rtbHtml)
                } else {
                    // Without an initialized web view the bid is closed right away, which also
                    // asks the listener to clear its session.
                    callback.onError(KPError(KPError.Type.loadFailedWebViewInit))
                    close()
                }
            }
        }
    }

    fun confirmWin(nextHighestPrice: Double) {
        KPLogger.d(TAG, "confirmWin $nextHighestPrice bidState $bidState")
        // A win is forwarded to the web view only from BID_LOADED; in any other state it is just
        // logged.
        when (bidState) {
            BidState.BID_LOADED -> {
                bidState = BidState.WON
                webViewWrapper.confirmWin(nextHighestPrice)
                KPLogger.d(TAG, "Confirm win")
            }

            else -> {
                KPLogger.d(TAG, bidState.errorMessage())
            }
        }
    }

    fun confirmLoss(winningPrice: Double, lostReason: Int) {
        when (bidState) {
            BidState.BID_LOADED -> {
                bidState = BidState.LOST
                webViewWrapper.confirmLoss(winningPrice, lostReason)
                // After a loss the listener clears its session at once, while the web view stays
                // alive until its finish signal arrives.
                callback.clearBidSession()
                KPLogger.d(TAG, "Confirm loss")
            }

            BidState.WON -> {
                KPLogger.e(TAG, "Confirm loss on a won Bid")
                // A loss reported after a win closes the bid instead of changing it to LOST.
                close()
            }

            else -> {
                KPLogger.d(TAG, bidState.errorMessage())
            }
        }
    }

    fun close() {
        // Marks the bid CLOSED and asks the listener to drop its session; destroying the web view
        // is left to clearWebSession.
        bidState = BidState.CLOSED
        callback.clearBidSession()
    }

    fun deinit() {
        KPLogger.d(TAG, "deinit")
        clearWebSession()
    }

    fun onError(error: KPError) {
        // The error is delivered before close, so a listener that checks for its stored bid, as
        // the loader's wrapper does, still finds it.
        callback.onError(error)
        clearWebSession()
        close()
    }
}
