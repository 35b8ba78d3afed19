package p.haeg.adnetwork

import org.json.JSONObject

/** Fyber banner config, read from the "banner" section. */
class BannerControllerFactory(json: JSONObject?) : AdConfig(json, "banner")
