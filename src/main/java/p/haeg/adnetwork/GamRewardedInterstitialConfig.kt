package p.haeg.adnetwork

import org.json.JSONObject

/** GAM rewarded interstitial config. */
internal class GamRewardedInterstitialConfig(adMobObj: JSONObject?) :
    RewardedInterstitialAdapter2(adMobObj, ReflectionId.GAM_REWARDED_INTERSTITIAL_CID)
