package p.haeg.adnetwork

/**
 * Session for an adapter that a factory already made: the callback is that adapter, the ad view is
 * the params' ad reference, and there is no ad pair.
 */
class AdapterSession(private val adapter: AdEventListener2) : AdSessionBase() {
    /**
     * Read from the adapter on every access, never cached.
     */
    override val params: AdNetworkParams
        get() = adapter.getAdNetworkParams()

    override fun createCallback(): AdEventListener2 = adapter

    override fun createSession(): AdPair? = null

    override fun createAdView(): Any? = params.adRef
}
