/*
 * Passes the JSON object to AdNetworkConfig with the fixed format "rewarded".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class RewardedAdConfig(obj: JSONObject?) : AdNetworkConfig(obj, "rewarded")
