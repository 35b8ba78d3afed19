/*
 * Reacts to the force-closed lifecycle event by calling AdBaseDialog's private handleCloseClick on
 * the dialog through reflection, inside a coroutine on the adNetworkParams scope. The subscription
 * is made at construction and removed by dispose.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Dialog
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

internal class PlaybackHelper(
    private val adNetworkParams: AdNetworkParams
) {

    init {
        adNetworkParams.eventBus.collect(AdLifecycleEvent.AFTER_AD_FORCE_CLOSED, ::afterAdForceClosed)
    }

    private fun afterAdForceClosed(dialog: Dialog?) {
        // A null dialog is ignored, and lookup errors such as a missing method are swallowed.
        if (dialog != null) {
            try {
                val method = AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
                method.isAccessible = true
                adNetworkParams.scope.launch(N_2.c()) {
                    method.invoke(dialog);
                }
            } catch (e: Exception) {
                // Reflection failures are ignored
            }
        }
    }

    fun dispose() {
        adNetworkParams.eventBus.unregister(AdLifecycleEvent.AFTER_AD_FORCE_CLOSED, ::afterAdForceClosed)
    }
}
