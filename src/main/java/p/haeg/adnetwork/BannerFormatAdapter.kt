package p.haeg.adnetwork

import org.json.JSONObject

/** The mediation SDK's "banner" format config. */
class BannerFormatAdapter(json: JSONObject?) : AdFormatAdapter(json, "banner")
