/*
 * Wraps an optional AdMob JSON object as base config under the banner key.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdMobBannerData(adMobObj: JSONObject?) : BaseAdMobConfig(adMobObj, "banner")
