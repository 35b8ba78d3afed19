/*
 * Adds two ExoPlayer settings to the ad network config, both decoded with Gson from objects in
 * genericConfig. parseConfigs runs the parent's parsing first and then fills the dynamic poller
 * and generic ExoPlayer fields.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal open class AdFormatConfig(obj: JSONObject?, adFormat: String?) : AdNetworkConfigHolder(obj, adFormat) {
    /**
     * Both fields are lateinit, so reading either before parseConfigs has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var exoplayer: RefGenericConfigAdNetworksDetails

    override fun parseConfigs() {
        super.parseConfigs()
        parseExoplayerDynamicPollerConfig()
        parseExoplayerConfig()
    }

    private fun parseExoplayerConfig() {
        // A null genericConfig or a missing ex_obj key yields a default-constructed object, so
        // after parsing the field always holds a value; ex_dpc is handled the same way below.
        exoplayer = genericConfig?.optJSONObject("ex_obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseExoplayerDynamicPollerConfig() {
        exoplayerDynamicPoller = genericConfig?.optJSONObject("ex_dpc")?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
