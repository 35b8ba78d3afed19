/*
 * Hands an optional JSONObject to AdNetworkConfigParser with the name "rewarded".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class RewardedJsonConfig2(obj: JSONObject?) : AdNetworkConfigParser(obj,"rewarded")
