/*
 * Declares the rewarded format config, built from an optional JSON object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class RewardedConfig3(obj: JSONObject?) : GenericAdNetworkConfig(obj, "rewarded")
