package p.haeg.adnetwork

import java.lang.ref.WeakReference

class InAppBiddingAdapterFactory2 : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        // Without an in-app bidding object no adapter is made.
        adNetworkParams.inAppBidding ?: return null
        return NimbusBidAdapter(adNetworkParams).apply {
            // The bid adapter becomes the params' extractor even though the returned adapter is a
            // banner one chosen by isVast.
            adNetworkParams.adViewHolder = this
            setAdView(WeakReference(adNetworkParams.inAppBidding))
        }.let { if (it.isVast()) NimbusBannerAdapter3(adNetworkParams) else NimbusBannerAdapter2(adNetworkParams) }
    }
}
