/*
 * Interstitial variant of the generic ad network config, built from an optional JSON object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class InterstitialAdConfig2(objConfig: JSONObject?) :
    GenericAdNetworkConfig(objConfig, "interstitial")
