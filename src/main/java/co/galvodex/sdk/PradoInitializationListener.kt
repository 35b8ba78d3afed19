/*
 * Callback for the result of Prado.initialize: success or a PradoError.
 */
package co.galvodex.sdk

interface PradoInitializationListener {
    fun onInitSuccess()
    fun onInitError(error: PradoError)
}
