/*
 * Holds a status string together with a LevelPlay network initialization listener.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener

internal data class LevelPlayAdDetails(
    val status: String,
    val adNetworkListener: NetworkInitializationListener
) {
    companion object
}
