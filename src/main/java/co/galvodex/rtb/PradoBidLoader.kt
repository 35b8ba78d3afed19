/*
 * Provides one shared bid loader, bound to Prado's API manager, that creates a PradoBid for each
 * new bid.
 */
package co.galvodex.rtb

import co.galvodex.sdk.Prado

import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.rtb.KPBidLoader
import com.cymevia.sdk.rtb.KPBidManager

internal class PradoBidLoader private constructor(): KPBidLoader(Prado.getApiManager()) {

    companion object {
        /**
         * First access reads Prado's lateinit API manager, so it must come after Prado.initialize.
         */
        val instance: PradoBidLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PradoBidLoader()
        }
    }

    override fun getNewBidInstance(bidManager: KPBidManager): KPBid {
        return PradoBid(bidManager)
    }
}
