/*
 * Looks up the player config for the given params once, at construction. It keeps a default
 * RefPlayerConfigBase when the registered format config is not a PlayerConfigMap, has no matching
 * entry, or the lookup throws.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

abstract class PlayerConfigHolder(playerParams: PlayerParams) {


    var config: RefPlayerConfigBase = RefPlayerConfigBase()
        private set

    init {
        try {
            AdapterManager.getDefaultInstance().getAdObject(
                playerParams.adSdk,
                playerParams.adFormat
            ).let { adFormatConfig ->
                (adFormatConfig as? PlayerConfigMap)?.getPlayerConfigFor(
                    playerParams.adDataType,
                    playerParams.playerConfigOwner
                )?.let { playerConfig ->
                    config = playerConfig
                }
            }
        } catch (e: Exception) {
            // The exception is only logged, so construction still completes with the default
            // config.
            e.logE()
        }
    }

}
