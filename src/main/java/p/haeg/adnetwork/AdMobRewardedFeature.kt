/*
 * Passes the AdMob JSON and the "rewarded" key to FormatAdConfigHolder.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class AdMobRewardedFeature(adMobObj: JSONObject?) : FormatAdConfigHolder(adMobObj, "rewarded")
