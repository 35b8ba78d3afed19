/*
 * Mutes video in the Inneractive SDK once per process, only when its ad manager class is present;
 * runCatchingLogged handles any failure.
 */
package p.haeg.adnetwork

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import java.util.concurrent.atomic.AtomicBoolean

object MuteVideoController {

    private val muted = AtomicBoolean(false)

    fun muteVideo() = JsonUtils2.runCatchingLogged {
        if (!muted.get()) {
            if (ClassAvailability.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdManager")){
                InneractiveAdManager.setMuteVideo(true)
                muted.set(true)
            }
        }
    }
}
