/*
 * Passes an optional JSON object and the fixed name "interstitial" to AdNetworkConfig, adding no
 * behavior.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialJsonAd(data: JSONObject?) :
    AdNetworkConfig(data, "interstitial")
