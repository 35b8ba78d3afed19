/*
 * Holds process-wide, thread-safe maps keyed by ad format, for integration status per ad type and
 * for the ad unit ids seen, plus the current init state.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

internal object AdUnitRegistry {
    val interstitialAds = ConcurrentHashMap<AdFormat, IntegrationStatus>()
    val rewardedAds = ConcurrentHashMap<AdFormat, IntegrationStatus>()
    val nativeAds = ConcurrentHashMap<AdFormat, IntegrationStatus>()
    val adUnitIds = ConcurrentHashMap<AdFormat, Set<String>>()
    var currentSettings: InitState = InitState.NotInitialized

    fun addAdUnitId(adFormat: AdFormat, adUnitId: String?) {
        if (adUnitId == null) return
        // Replaces the entry with a new set that includes the id; duplicates collapse in the set,
        // and a null id is ignored.
        adUnitIds[adFormat] = (adUnitIds[adFormat] ?: emptySet()) + adUnitId
    }
}
