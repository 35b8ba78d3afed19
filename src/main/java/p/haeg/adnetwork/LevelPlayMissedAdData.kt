/*
 * Mutable record of LevelPlay load counts, missed-ad instance names and collection times for one
 * ad format, defaulting to interstitial with zero counts.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat

data class LevelPlayMissedAdData(
    var adFormat: Int = AdFormat.INTERSTITIAL.id,
    var totalLoadedAdCounter: Int = 0,
    var missedAdCounter: Int = 0,
    var initialDataCollectionTime: Long = 0,
    var timeOfDataCollection: Long = 0,
    var missedAdInstanceNameList : MutableList<String> = mutableListOf(),
    var lastSyncedData: String = ""
)
