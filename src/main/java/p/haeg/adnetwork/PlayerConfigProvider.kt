package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Interface defining a contract to retrieve player configuration
 * based on ad data type and config ownership context.
 */
internal interface PlayerConfigProvider {
    /**
     * Returns the player config object for a given [adDataType] and [playerConfigOwner].
     */
    fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase?

    fun getConfigOwnerStore(): AdNetworkConfig2
}
