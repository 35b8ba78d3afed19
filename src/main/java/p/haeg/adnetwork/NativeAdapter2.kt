package p.haeg.adnetwork

import org.json.JSONObject

/** The mediation SDK's "native" format config. */
class NativeAdapter2(json: JSONObject?) : AdFormatAdapter(json, "native")
