package p.haeg.adnetwork

import org.json.JSONObject

/** Fyber banner config, read from the "banner" section (the sections BannerController reads). */
class BannerControllerFactory(json: JSONObject?) : AdNetworkConfig3(json, "banner")
