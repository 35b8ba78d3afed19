/*
 * Ties the "banner" section of a possibly null JSON object to AdNetworkConfigHolder.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdMobBannerConfig(
    obj: JSONObject?
) : AdNetworkConfigHolder(obj, "banner") {


}
