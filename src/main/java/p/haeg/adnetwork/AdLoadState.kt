package p.haeg.adnetwork

/** The load state an ad's params carry (adLifecycle): whether the raw ad tag is there yet, and stopping it. */
interface AdLoadState {
    fun hasRawTag(): Boolean
    fun stop()
}
