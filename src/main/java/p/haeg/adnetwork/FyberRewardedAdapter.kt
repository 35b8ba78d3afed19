package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/** Fyber rewarded config: the "rewarded" section (the sections BannerController reads), its "obj" entry as rewardedConfig. */
class FyberRewardedAdapter(json: JSONObject?) : AdNetworkConfig3(json, "rewarded") {
    /**
     * Parsed again on every read. A missing "obj" gives an empty default config, never null.
     */
    val rewardedConfig: RefGenericConfigAdNetworksDetails
        get() = configJson.optJSONObject("obj")?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
}
