/*
 * Binds AdNetworkConfig4 to the given JSON with the fixed name "banner".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class BannerAdResponse(jsonData: JSONObject?) : AdNetworkConfig4(jsonData, "banner")
