package p.haeg.adnetwork

import org.json.JSONObject

object AdSetResponseParser {
    /**
     * Takes the first ad of the first ad set; isActive is only ever set true here, never reset.
     */
    fun parseFirstAd(adNetworkParams: AdNetworkParams) {
        try {
            // A null bid response becomes "", which fails to parse and is swallowed, leaving
            // adObject unchanged.
            val bidTokenData = JSONObject(MaxAdHelper.getBidResponse(adNetworkParams.adRef) ?: "")
            adNetworkParams.adObject = bidTokenData.optJSONArray("adSets")
                ?.optJSONObject(0)?.optJSONArray("ads")?.optJSONObject(0)

            if (adNetworkParams.adObject != null) {
                adNetworkParams.isActive = true
            }

        } catch (e: Exception) {

        }

    }
}
