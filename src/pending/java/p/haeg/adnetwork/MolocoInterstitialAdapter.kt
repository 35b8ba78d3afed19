package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Has no members of its own; only passes the "interstitial" key to PlayerConfigs.
 */
internal class MolocoInterstitialAdapter(obj: JSONObject?) :
    PlayerConfigs(obj, "interstitial")
