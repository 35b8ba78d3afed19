package p.haeg.adnetwork

import org.json.JSONObject

/**
 * A mediation SDK's config for one ad format (its "obj", "wv" and "data" sections), built by
 * AdapterManager.createFormatAdapter.
 */
open class AdFormatAdapter(json: JSONObject?, adFormat: String) : AdConfig(json, adFormat)
