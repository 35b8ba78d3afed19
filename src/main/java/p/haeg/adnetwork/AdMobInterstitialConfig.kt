/*
 * Reads the "interstitial" section of a possibly null AdMob JSON object through
 * FormatAdConfigHolder.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdMobInterstitialConfig(
    adMobObj: JSONObject?
) : FormatAdConfigHolder(adMobObj, "interstitial") {


}
