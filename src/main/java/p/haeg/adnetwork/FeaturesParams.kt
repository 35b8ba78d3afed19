/*
 * Carries per-ad settings shared by feature code: SDKs, format, unit id, scope and display
 * activity names, plus mutable hooks that release clears.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    var eventBus: EventBus?,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val presentationAdFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    var playerMuter: AdSessionHandler? = EmptyInitListener(),
    var getForegroundClosableObject: (() -> Any?)? = null
) {
    fun release() {
        // Reset runs before the muter is nulled; a repeated release skips it because playerMuter
        // is then null.
        playerMuter?.reset()
        getForegroundClosableObject = null
        eventBus = null
        playerMuter = null
    }
}
