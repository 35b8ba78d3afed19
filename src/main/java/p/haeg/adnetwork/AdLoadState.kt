package p.haeg.adnetwork

/**
 * The load state an ad's params carry (adLifecycle): whether the raw ad tag is there yet, and stopping it.
 * A pending state sends the next load attempt to the adapter it names (ScarBiddingRedirectData).
 */
interface AdLoadState {
    /**
     * Nullable, so readers must check before routing to a named adapter.
     */
    val adapterName: String?
    fun hasRawTag(): Boolean
    fun consumePending(): Boolean
    fun stop()
}
