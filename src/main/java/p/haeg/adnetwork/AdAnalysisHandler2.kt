/*
 * Declares what an ad analysis handler offers: tracking an ad, registering and unregistering it
 * per format, and analyzing it from parameters with an optional listener, possibly returning no
 * result.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

interface AdAnalysisHandler2 {
    fun trackAd(ad: Any)

    fun registerAd(
        adObject: Any,
        adFormat: AdFormat,
    )

    fun analyzeAd(
        data: AdAnalysisParameters,
        listener: AHAnalyzeListener?,
    ): AdAnalysisResult?

    fun unregisterAd(
        adObject: Any,
        adFormat: AdFormat,
    )
}
