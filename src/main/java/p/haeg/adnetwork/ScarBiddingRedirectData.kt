package p.haeg.adnetwork

internal data class ScarBiddingRedirectData(
    val adapterName: String? = null,
    var rawTag: String? = null
) {
    var pending: Boolean = true
    fun hasRawTag(): Boolean = !rawTag.isNullOrBlank()

    /**
     * Returns true only on the first call; every later call returns false.
     */
    fun consumePending(): Boolean {
        val wasPending = pending
        if (pending) {
            pending = false
        }
        return wasPending
    }

    fun clearRawTag() {
        rawTag = null
    }
}
