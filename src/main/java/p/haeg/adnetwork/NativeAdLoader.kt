/*
 * Holds a native ad's session pair: createSession and getSession both return it, and setSession
 * replaces it. The ad view is params.adRef and there is no callback.
 */
package p.haeg.adnetwork

class NativeAdLoader(
    override val params: AdNetworkParams,
    private var nativeAdNetworkDetails: AdPair?
) : AdSessionBase() {

    override fun createAdView(): Any? {
        return params.adRef
    }

    override fun createCallback() = null

    override fun createSession(): AdPair? {
        return getSession()
    }

    override fun getSession(): AdPair? {
        return nativeAdNetworkDetails
    }

    override fun setSession(session: AdPair?) {
        nativeAdNetworkDetails = session
    }
}
