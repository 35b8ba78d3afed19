/*
 * Keeps one bid per ad instance id in a shared concurrent map and decides, on the main thread,
 * whether a request reuses, rejects or replaces that bid. Subclasses supply the concrete bid
 * through getNewBidInstance, which receives a fresh KPBidManager wired to a
 * BidRequestDelegateWrapper. The wrapper routes manager results back by looking up the instance id
 * in the map when the callback arrives. So once an entry is removed through clearBidSession,
 * clearActivitySession or resetSession, later results for it are logged and dropped.
 */
package com.cymevia.sdk.rtb

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.server.APIManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Class responsible for
 * creating a bidManager for each ad instance that requests a bid;
 * delegating success/error bid response to the requesting callback.
 */
abstract class KPBidLoader protected constructor(
    private val apiManager: APIManager
) {
    protected abstract fun getNewBidInstance(bidManager: KPBidManager): KPBid

    val TAG: String = KPBidLoader::class.java.simpleName
    var bidInstances: ConcurrentHashMap<String, KPBid> = ConcurrentHashMap()

    fun resetSession() {
        // Swaps in a new empty map instead of clearing the old one, so every stored bid is
        // forgotten at once and wrappers reading bidInstances afterwards see the new map.
        bidInstances = ConcurrentHashMap()
    }

    fun requestBid(
        context: Context,
        instanceId: String,
        adType: AdType,
        delegate: KPBidRequestCallback
    ) {
        // All map reads and writes for a request run on the main looper, so two requests for the
        // same instance are handled one after another.
        Handler(Looper.getMainLooper()).post {

            var bid = bidInstances[instanceId]
            // A missing or expired bid is replaced; a present one is reused only when loaded or
            // won, otherwise the still pending request is answered with error 10415.
            if (bid == null || bid.isExpired()) {
                val listener = BidRequestDelegateWrapper(this, instanceId, delegate)
                val bidManager = KPBidManager(adType, context, apiManager, listener)
                bid = getNewBidInstance(bidManager)
                // Stored before requestBid is called so that a result arriving from that call
                // already finds its bid in the map.
                bidInstances[instanceId] = bid
                bid.requestBid()
            } else {
                if (bid.isLoaded() || bid.isWon())
                    delegate.onBidResponse(bid)
                else
                    delegate.onError(
                        KPError(
                            10415,
                            "Instance $instanceId bid already requested"
                        )
                    )
            }
        }
    }

    fun clearBidSession(instanceId: String) {
        bidInstances.remove(instanceId)
        KPLogger.d(TAG, "Removed bid with instanceId: $instanceId")
    }

    fun clearActivitySession(contextId: Int) {
        // Matching keys are gathered first and then removed through clearBidSession, which logs
        // each removal.
        val bidInstancesToRemove = mutableListOf<String>()
        for (adObjectKey in bidInstances.keys) {
            val bid = bidInstances[adObjectKey]
            if (bid != null) {
                if (bid.contextId == contextId)
                    bidInstancesToRemove.add(adObjectKey)
            }
        }

        for (adObjectKey in bidInstancesToRemove) {
            clearBidSession(adObjectKey)
        }
    }

    class BidRequestDelegateWrapper(
        private val bidLoader: KPBidLoader,
        private val instanceId: String,
        private val callback: KPBidRequestCallback
    ) : KPBidManager.BidManagerListener {
        override fun onBidResponse(bidResponse: KPBidResponse) {
            val bid = bidLoader.bidInstances[instanceId]
            if (bid != null) {
                bid.setBidResponse(bidResponse)
                callback.onBidResponse(bid)
            } else {
                KPLogger.d(
                    "KPBidLoader",
                    "onBidResponse No bid found for instanceId: $instanceId"
                )
            }
        }

        override fun onError(error: KPError) {
            val bid = bidLoader.bidInstances[instanceId]
            if (bid != null)
                callback.onError(error)
            else
                KPLogger.d(
                    "KPBidLoader",
                    "onError No bid found for instanceId: $instanceId"
                )
        }

        override fun clearBidSession() {
            KPLogger.d("KPBidLoader", "clearBidSession")
            bidLoader.clearBidSession(instanceId)
        }
    }
}
