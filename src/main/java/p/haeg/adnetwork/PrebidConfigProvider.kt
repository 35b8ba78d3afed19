package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Delegates player configuration to the config object registered for this mediator and format,
 * falling back to empty defaults when none is loaded.
 */
internal class PrebidConfigProvider(
    private val adNetworkParams: AdNetworkParams
) : PlayerConfigProvider {

    /**
     * Null when no config object is registered for the mediator and format. The getters then fall
     * back to defaults.
     */
    private var delegate: PlayerConfigProvider? = null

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
        // The cast throws if the stored object is not a PlayerConfigProvider; a null result leaves
        // the delegate unset so the empty defaults are used.
        delegate = AdapterManager.getDefaultInstance().getAdObject(
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.format
        ) as PlayerConfigProvider?
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        // While no delegate is set, a new empty AdNetworkConfig2 is built on each call, so callers
        // never share one instance.
        return delegate?.getConfigOwnerStore() ?: AdNetworkConfig2()
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        // Falls back to a fresh default whenever there is no delegate or the delegate returns
        // null.
        return delegate?.getPlayerConfig(adDataType, playerConfigOwner) ?: RefPlayerConfigBase()
    }

}
