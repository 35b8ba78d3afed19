/*
 * Ad format config read from the "rewarded" JSON section.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class RewardedJsonConfig(obj: JSONObject?) : AdFormatConfig(obj, "rewarded")
