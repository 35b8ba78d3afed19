package p.haeg.adnetwork

import org.json.JSONObject

/** Meson interstitial config, read from the "interstitial" section. */
class MesonInterstitialAdapter(json: JSONObject?) : AdConfig(json, "interstitial")
