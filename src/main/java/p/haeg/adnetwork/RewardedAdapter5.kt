package p.haeg.adnetwork

import org.json.JSONObject

/** The mediation SDK's "rewarded" format config. */
class RewardedAdapter5(json: JSONObject?) : AdFormatAdapter(json, "rewarded")
