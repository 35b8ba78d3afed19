package com.cymevia.sdk.omid

/**
 * Stands in for a session that could not be created: start and finish do nothing.
 */
class OMSessionAdapterNoopImpl : OMSessionAdapter {
    /**
     * Empty, so callers need no null check when no session could be made.
     */
    override fun start() {}
    override fun finish() {}
}
