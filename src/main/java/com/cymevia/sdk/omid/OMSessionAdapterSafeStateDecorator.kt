package com.cymevia.sdk.omid

import com.cymevia.general.utils.KPLogger

/**
 * Starts the wrapped session at most once and finishes it only after a start, at most once; a
 * failure of the session is logged, never thrown.
 */
class OMSessionAdapterSafeStateDecorator(private val adapter: OMSessionAdapter) : OMSessionAdapter {
    private var started = false
    private var finished = false

    @Synchronized
    override fun start() {
        if (started) return
        // Marked before the call, so a start that throws is never tried again.
        started = true
        try {
            adapter.start()
        } catch (t: Throwable) {
            KPLogger.e("OMSession", "start failed: ${t.message}")
        }
    }

    @Synchronized
    override fun finish() {
        // A finish before any start is skipped and can still run after a later start.
        if (!started || finished) return
        finished = true
        try {
            adapter.finish()
        } catch (t: Throwable) {
            KPLogger.e("OMSession", "finish failed: ${t.message}")
        }
    }
}
