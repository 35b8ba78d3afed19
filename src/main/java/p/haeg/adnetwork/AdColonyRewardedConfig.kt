/*
 * AdColony rewarded config, read by its holder base from the JSON's "rewarded" section.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdColonyRewardedConfig(obj: JSONObject) : AdConfigHolder(obj, "rewarded")
