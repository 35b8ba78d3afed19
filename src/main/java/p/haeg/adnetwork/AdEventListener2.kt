package p.haeg.adnetwork

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk

/**
 * The per-ad handler an ad network session creates: it follows the ad's life (load, view, show,
 * click, close) and gives the verdict. Wrappers that hand events on need not release features,
 * show or destroy themselves.
 */
interface AdEventListener2 {
    fun getAdResult(): AdResult
    fun getAdSdk(): AdSdk
    fun onAdResumed()
    fun onAdPaused()
    fun getVerificationStatus(): VerificationStatus
    fun getAdNetworkParams(): AdNetworkParams
    fun onAdClicked()
    fun onAdClosed()
    /**
     * The network view may be null.
     */
    fun onAdLoaded(adNetworkView: Any?)
    fun onStop()
    fun onAdViewCreated(adNetworkView: Any?)
    fun onAdPrepare()
    fun release()
    /**
     * Feature release, showing and destroy do nothing by default, so wrappers that only pass
     * events on need not implement them.
     */
    fun releaseFeatures() {}
    fun onAdShown(adNetworkView: Any?) {}
    fun destroy() {}
}
