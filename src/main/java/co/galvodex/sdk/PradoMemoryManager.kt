/*
 * Memory manager handed to Prado's SDK context; it forwards activity destruction and session
 * resets to the interstitial, rewarded and bid loaders.
 */
package co.galvodex.sdk

import android.app.Activity

import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAdLoader
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAdLoader
import co.galvodex.rtb.PradoBidLoader

import com.cymevia.general.MemoryManager

internal class PradoMemoryManager : MemoryManager {
    override fun onActivityDestroyed(activity: Activity) {
        // The activity's hash code is the key passed to every loader, so all three clear the same
        // session.
        PradoInterstitialAdLoader.instance.clearActivitySession(activity.hashCode())
        PradoRewardedAdLoader.instance.clearActivitySession(activity.hashCode())
        PradoBidLoader.instance.clearActivitySession(activity.hashCode())
    }

    /**
     * Resets the full-screen and bid loaders together so their sessions stay in step.
     */
    override fun resetSession() {
        PradoInterstitialAdLoader.instance.resetSession()
        PradoRewardedAdLoader.instance.resetSession()
        PradoBidLoader.instance.resetSession()
    }
}
