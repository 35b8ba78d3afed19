package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Has no members of its own; only passes the "interstitial" key to AdNetworkConfigHolder.
 */
internal class MolocoInterstitialAdapter(obj: JSONObject?) :
    AdNetworkConfigHolder(obj, "interstitial")
