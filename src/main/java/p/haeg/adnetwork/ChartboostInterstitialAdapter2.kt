package p.haeg.adnetwork

import org.json.JSONObject

/** Chartboost interstitial config, keyed by the "interstitial" section. */
class ChartboostInterstitialAdapter2(json: JSONObject?) : ChartboostAdSdk(json, "interstitial")
