package p.haeg.adnetwork

class NativeAdLoader(
    override val params: AdNetworkParams,
    private var nativeAdNetworkDetails: AdNetworkDetails?
) : AdSessionBase() {

    override fun createAdView(): Any? {
        return params.adRef
    }

    /**
     * Native ads create no callback adapter.
     */
    override fun createCallback() = null

    override fun createSession(): AdNetworkDetails? {
        return getSession()
    }

    /**
     * Holds the details passed to the constructor or to the last setSession call, and may be null.
     */
    override fun getSession(): AdNetworkDetails? {
        return nativeAdNetworkDetails
    }

    override fun setSession(session: AdNetworkDetails?) {
        nativeAdNetworkDetails = session
    }
}
