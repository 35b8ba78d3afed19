/*
 * Receives the outcome of an SDK initialize call: success or an error message.
 */
package com.cymevia.sdk

interface SDKInitializationListener {
    fun onInitSuccess()
    fun onInitError(error: String)
}
