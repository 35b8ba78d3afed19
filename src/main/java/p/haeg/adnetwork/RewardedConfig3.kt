package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reads the "rewarded" section of the config.
 */
class RewardedConfig3(obj: JSONObject?) : AdNetworkConfig9(obj, "rewarded")
