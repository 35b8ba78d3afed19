package p.haeg.adnetwork

import org.json.JSONObject

/** The mediation SDK's "native" format config. */
class NativeFormatAdapter(json: JSONObject?) : AdFormatAdapter(json, "native")
