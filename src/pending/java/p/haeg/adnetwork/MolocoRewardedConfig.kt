package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reads the "rewarded" section of the given JSON through PlayerConfigs.
 */
class MolocoRewardedConfig(json: JSONObject?) :
    PlayerConfigs(json, "rewarded")
