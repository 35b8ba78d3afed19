/*
 * Rewarded interstitial adapter for AdMob's JSON, bound to the AdMob reflection id.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class AdMobRewardedInterstitialAdapter(adMobObj: JSONObject?)
    : RewardedInterstitialAdapter2(adMobObj, ReflectionId.ADMOB_REWARDED_INTERSTITIAL_CID)
