/*
 * One measurement session, started when an ad is shown and finished when it is destroyed.
 */
package com.cymevia.sdk.omid

interface OMSessionAdapter {
    fun start()
    fun finish()
}
