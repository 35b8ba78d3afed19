package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/** Fyber rewarded config: the "rewarded" section, its "obj" entry as rewardedConfig. */
class FyberRewardedAdapter(json: JSONObject?) : AdConfig(json, "rewarded") {
    val rewardedConfig: RefGenericConfigAdNetworksDetails get() = obj
}
