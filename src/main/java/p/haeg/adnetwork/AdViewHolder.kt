/*
 * Declares a holder that keeps an ad view weakly, can clear it, and exposes its extracted data.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

interface AdViewHolder<T> {

    /**
     * The default is null, so implementers expose header bidding data only if they override this.
     */
    val adViewData: HeaderBiddingProperties?
        get() = null

    fun setAdView(adView: WeakReference<T>)

    fun clearAdView()

    fun getData(): Any?
}
