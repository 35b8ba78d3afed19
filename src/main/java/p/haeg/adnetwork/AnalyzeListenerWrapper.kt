/*
 * Wraps an analyze listener: each result goes first to the original listener, if one was given,
 * and native-format ads are then removed from MibeFenInternal.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

class AnalyzeListenerWrapper(
    private val originalListener: AHAnalyzeListener?
) : AHAnalyzeListener {

    private fun registerNativeAd(adFormat: AdFormat?, adObject: Any?) {
        // Other formats are left alone.
        if (adFormat == AdFormat.NATIVE) {
            MibeFenInternal.removeAd(adObject, adFormat)
        }
    }

    override fun onAdAnalyzed(
        result: AdAnalysisResult,
        info: AdIncidentInfo
    ) {
        originalListener?.onAdAnalyzed(result, info)
        registerNativeAd(info.adFormat, info.view)
    }
}
