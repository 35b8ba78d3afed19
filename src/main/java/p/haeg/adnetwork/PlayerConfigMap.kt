/*
 * Holds player configs parsed from the JSON section named by adFormat, keyed by owner name.
 * Construction reads json[adFormat].player. A player object whose only key is "base" is stored
 * under "none"; otherwise each key is parsed into its own entry. A lookup takes the owner's entry,
 * or else the first entry, and falls back to an empty RefPlayerConfigBase.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerConfigMap(json: JSONObject?, adFormat: String?) {
    val adFormat = adFormat
    var playerConfigs = mutableMapOf<String, RefPlayerConfigAdNetworksDetails>()

    init {
        json?.optJSONObject(adFormat)?.let { formatConfig ->
            formatConfig.optJSONObject("player")?.let { playerJsonObj ->
                try {
                    val keysList = playerJsonObj.keys().asSequence().toList()
                    // Example: {"base": {...}} gives one entry "none", while {"ad": {...}, "base":
                    // {...}} gives the entries "ad" and "base".
                    if (keysList.size == 1 && keysList.contains("base")) {
                        playerConfigs["none"] = parseDetails(playerJsonObj)
                    } else {
                        playerJsonObj.keys().forEach { key ->
                            playerConfigs[key] = parseDetails(playerJsonObj.optJSONObject(key))
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure is logged, and the entries added before it are kept.
                    ErrorLogger.log(e)
                }
            }
        }
    }

    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase {
        return getPlayerConfigFor(adDataType, PlayerConfigOwner.AD)
    }

    fun getPlayerConfigFor(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]
        } else {
            // Without the owner's key, the first entry in insertion order is used, which is "none"
            // for a base-only config.
            playerConfigs.values.firstOrNull()
        }?.getPlayerConfig(adDataType)
            ?: RefPlayerConfigBase()
    }

    private fun parseDetails(playerJsonDetails: JSONObject?): RefPlayerConfigAdNetworksDetails {
        val playerConfig = Gson().fromJson(
            playerJsonDetails?.toString(),
            RefPlayerConfigAdNetworksDetails::class.java
        )
        // setup runs on each parsed entry before it is stored.
        playerConfig?.setup()
        return playerConfig
    }
}
