package p.haeg.adnetwork

import org.json.JSONObject

/** The mediation SDK's "rewarded" format config. */
class RewardedFormatAdapter(json: JSONObject?) : AdFormatAdapter(json, "rewarded")
