/*
 * Session that borrows everything from a parent listener: its params, its ad reference as the
 * view, and the parent itself as callback. Without a parent, it falls back to freshly created
 * params.
 */
package p.haeg.adnetwork

class ParentLinkedHandler(
    private var parentHandler: AdEventListener2?
) : AdSessionBase() {

    override val params: AdNetworkParams =
        parentHandler?.getAdNetworkParams() ?: AdNetworkParams.create()

    override fun createAdView(): Any? {
        return parentHandler?.getAdNetworkParams()?.adRef
    }

    override fun createCallback(): AdEventListener2? {
        return parentHandler
    }

    override fun createSession(): Nothing? {
        return null
    }
}
