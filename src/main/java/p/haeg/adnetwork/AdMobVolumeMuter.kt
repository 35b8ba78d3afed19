/*
 * Mutes Google Mobile Ads audio; the flag is set only after both calls succeed, so a failed
 * attempt is retried on the next muteAds call.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.MobileAds
import java.util.concurrent.atomic.AtomicBoolean

object AdMobVolumeMuter {

    private val initialized = AtomicBoolean(false)

    fun muteAds() {
        try {
            if (!initialized.get() && ClassAvailability.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                MobileAds.setAppVolume(0.0f)
                MobileAds.setAppMuted(true)
                initialized.set(true)
            }
        } catch (e: Exception) {
            // Matches the SDK's not-initialized message; only that case stays silent.
            if (e.message?.contains("MobileAds.initialize() must be called prior to setting the app volume") == true) {
                // ignored
            } else {
                ErrorLogger.logException(e)
            }
        }
    }
}
