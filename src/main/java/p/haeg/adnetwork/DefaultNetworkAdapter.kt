package p.haeg.adnetwork

/**
 * Default network adapter that returns the ad reference as-is
 * without any modifications.
 */
internal class DefaultNetworkAdapter(
    override val params: AdNetworkParams
) : AdSessionBase() {

    override fun createAdView(): Any? {
        // The value read here is not used.
        params.mediatorExtraData.adSdk
        // The ad reference is returned unchanged whatever the mediation SDK is.
        return params.adRef
    }

    override fun createCallback(): AdEventListener2? {
        return InterstitialAdapterFactory2().createAdapter(params)
    }
    
    /**
     * No session is created, so the controller's extraction falls back to an empty JSONObject.
     */
    override fun createSession(): Nothing? {
        return null
    }
}
