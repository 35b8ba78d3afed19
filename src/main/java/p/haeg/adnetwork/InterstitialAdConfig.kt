/*
 * Binds AdConfigHolder to the "interstitial" section of the given config object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialAdConfig(obj: JSONObject) :
    AdConfigHolder(obj, "interstitial")
