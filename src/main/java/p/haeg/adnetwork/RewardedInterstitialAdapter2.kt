/*
 * Parses the rewarded-interstitial section of an ad network config JSON into typed detail objects
 * with Gson. The constructor narrows rawConfig to the "rewardedinterstitial" child when present,
 * then runs parseAll. parseAll does the base parsing and then fills the tag, generic and two
 * poller details, each falling back to a default instance when its key is absent.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

internal open class RewardedInterstitialAdapter2(
    adMobObj: JSONObject?,
    reflectionId: ReflectionId,
) : AdConfigBase(reflectionId, adMobObj, "rewardedinterstitial") {

    private lateinit var genericDetails: RefGenericConfigAdNetworksDetails
    lateinit var adpcDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
        private set
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
        private set

    init {
        // When adMobObj is null or lacks that child, rawConfig keeps whatever the base class set.
        if (adMobObj != null) {
            if (adMobObj.optJSONObject("rewardedinterstitial") != null) {
                rawConfig = adMobObj.optJSONObject("rewardedinterstitial")
            }
        }
        parseAll()
    }

    /**
     * Being final, this order cannot be changed by subclasses; each lateinit field here is
     * assigned on every call, so all are set once construction finishes.
     */
    final override fun parseAll() {
        super.parseAll()
        parseTagDetails()
        parseGenericDetails()
        parseAdpcPoller()
        parseEpdpcPoller()
    }

    fun parseAdpcPoller() {
        val adpc = rawConfig.optJSONObject("adpc")
        // For rawConfig {"adpc":{...}} without "epdpc", adpcDynamicPoller comes from the JSON
        // while exoplayerDynamicPoller is a default instance.
        adpcDynamicPoller = if (adpc == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                adpc.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseEpdpcPoller() {
        val epdpc = rawConfig.optJSONObject("epdpc")
        exoplayerDynamicPoller = if (epdpc == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                epdpc.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseGenericDetails() {
        val obj = rawConfig.optJSONObject("obj")
        genericDetails = if (obj != null) {
            gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } else {
            null
        } ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Writes the inherited jsonConfig rather than a field of this class; a null Gson result also
     * falls back to the default.
     */
    fun parseTagDetails() {
        val tag = rawConfig.optJSONObject("tag")
        jsonConfig = if (tag != null) {
            gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } else {
            null
        } ?: RefJsonConfigAdNetworksDetails()
    }
}
