package p.haeg.adnetwork

import org.json.JSONObject

/**
 * This class is representing a Rewarded Ad Network Config.
 *
 * @param obj JSON Object containing a Rewarded Ad Network Config
 */
class RewardedAdConfig2(obj: JSONObject?) : AdNetworkConfig4(obj, "rewarded")
