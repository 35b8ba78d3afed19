/*
 * Wraps a fixed AdNetworkParams as the session's params: the ad view is the params' adRef, the
 * callback comes from BannerAdapterFactory2, and no session is created.
 */
package p.haeg.adnetwork

/**
 * Session implementation that holds [AdNetworkParams] and exposes them through [params].
 */
class AdNetworkParamsHolder(adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams = adNetworkParams

    override fun createAdView(): Any? {
        params.mediatorExtraData.adSdk
        return params.adRef
    }

    override fun createCallback(): AdEventListener2{
        return BannerAdapterFactory2().createAdapter(params)
    }

    override fun createSession(): Nothing? {
        return null
    }
}
