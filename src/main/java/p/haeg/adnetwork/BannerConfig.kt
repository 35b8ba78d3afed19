/*
 * Ad network config built from optional JSON and tagged with "banner".
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class BannerConfig(obj: JSONObject?) : AdNetworkConfig9(obj, "banner")
