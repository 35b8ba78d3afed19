/*
 * Tracks a one-shot pending flag and an optional raw tag for an ad load.
 */
package p.haeg.adnetwork

internal data class ScarBiddingRedirectData(
    override val adapterName: String? = null,
    var rawTag: String? = null
) : AdLoadState {
    var pending: Boolean = true
    override fun hasRawTag(): Boolean = !rawTag.isNullOrBlank()

    /**
     * Returns true only while pending and clears the flag, so two calls in a row give true and
     * then false.
     */
    override fun consumePending(): Boolean {
        val wasPending = pending
        if (pending) {
            pending = false
        }
        return wasPending
    }

    fun clearRawTag() {
        rawTag = null
    }

    /** Released with its params: the raw tag is dropped. */
    override fun stop() = clearRawTag()
}
