/*
 * Reports whether a PubMatic bid event's bid has won, and false when the SDK is absent.
 */
package p.haeg.adnetwork

import com.pubmatic.sdk.openwrap.core.POBBidEvent

internal object PubMaticWinChecker {
    fun isBidWon(ad: Any?): Boolean {
        if (ClassAvailability.isAvailable("com.pubmatic.sdk.openwrap.core.POBBidEvent")) {
            return (ad as? POBBidEvent)?.bid?.hasWon() ?: false
        }
        return false
    }
}
