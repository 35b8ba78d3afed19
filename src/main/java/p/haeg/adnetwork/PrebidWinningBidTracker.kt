/*
 * Reads the winning Prebid bid from a banner, interstitial or rewarded ad object, then parses its
 * markup and stores its creative id.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.Bid

class PrebidWinningBidTracker(adNetworkParams: AdNetworkParams) :
    PrebidResponseParser(adNetworkParams) {

    /** A winning bid was found and its markup parsed. */
    fun isWinningBid(): Boolean = responseType != AdDataType.UNKNOWN

    /**
     * The reference is only read here and is not kept.
     */
    override fun setAdView(adView: WeakReference<Any>) {
        try {
            // Acts only while responseType is UNKNOWN and the reference is still live.
            if (responseType == AdDataType.UNKNOWN && adView.get() != null) {
                // Any other object type yields no bid and leaves the state unchanged.
                val winningBid: Bid? = when (val adObject = adView.get()) {
                    is BannerView -> {
                        adObject.bidResponse.winningBid
                    }
                    is InterstitialAdUnit -> {
                        adObject.bidResponse.winningBid
                    }
                    is RewardedAdUnit -> {
                        adObject.bidResponse.winningBid
                    }
                    else -> {
                        null
                    }
                }

                // The markup is parsed before the creative id is stored; isWinningBid turns true
                // once responseType leaves UNKNOWN.
                if(winningBid != null) {
                    parseAdMarkup(winningBid.adm)
                    val creativeID = winningBid.crid
                    creativeId = creativeID
                }
            }
        } catch (_: Exception) {
        }
    }
}
