package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reads the "rewarded" section of the given JSON through AdNetworkConfigHolder.
 */
class MolocoRewardedConfig(json: JSONObject?) :
    AdNetworkConfigHolder(json, "rewarded")
