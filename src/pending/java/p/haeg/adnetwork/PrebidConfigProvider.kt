package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Delegates player configuration to the config object registered for this mediator and format,
 * falling back to empty defaults when none is loaded.
 */
internal class PrebidConfigProvider(
    private val adNetworkParams: AdNetworkParams
) : PlayerCallbacks {

    private var delegate: PlayerCallbacks? = null

    init {
        loadConfig()
    }

    /**
     * Call after the remote configuration changes so the delegate is looked up again.
     */
    fun refresh() {
        loadConfig()
    }

    private fun loadConfig() {
        // The cast throws if the stored object is not a PlayerCallbacks; a null result also fails
        // the non-null cast.
        delegate = AdapterManager.getDefaultInstance().getAdObject(
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.format
        ) as PlayerCallbacks
    }

    override fun getConfigOwnerStore(): PlayerData {
        return delegate?.getConfigOwnerStore() ?: PlayerData()
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return delegate?.getPlayerConfig(adDataType, playerConfigOwner) ?: RefPlayerConfigBase()
    }

}
