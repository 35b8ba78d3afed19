/*
 * Ad network configuration bound to the "banner" key, built from an optional JSON object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class BannerNetworkData(json: JSONObject?) : AdNetworkConfig(json, "banner")
