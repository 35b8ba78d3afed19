package p.haeg.adnetwork

import java.lang.ref.WeakReference

class InAppBiddingAdapterFactory2 : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdapterFactory.AdEventListener2? {
        // Without an in-app bidding object no adapter is made.
        adNetworkParams.inAppBidding ?: return null
        return NimbusBidAdapter(adNetworkParams).apply {
            // The bid adapter becomes the events bridge even though the returned adapter is a
            // banner one chosen by isVast.
            adNetworkParams.eventsBridge = this
            setAdView(WeakReference(adNetworkParams.inAppBidding))
        }.let { if (it.isVast()) NimbusBannerAdapter3(adNetworkParams) else NimbusBannerAdapter2(adNetworkParams) }
    }
}
