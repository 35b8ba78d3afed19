/*
 * Adapts the fullscreen time-limit request for interstitials, keeping the parent's task only when
 * the publisher set a positive timeout for this ad network.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max

internal class InterstitialAdRequest(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    getForegroundClosableObject: (() -> Any?)?
) : FullscreenAdTimeLimit(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.INTERSTITIAL,
    classNameList,
    getForegroundClosableObject
) {
    override fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        return super.create(onDoneCallback)?.let {
            val publisherTimeout =
                MibeFenInternal.metricsTracker.interstitialSdks?.get(getAdNetwork())?.toLong() ?: 0L
            // When the interstitial format is in the A/B test, the minimum time is not
            // applied.
            val configTimeout = if (AHConfig.abTestingConfig.isFormatEnabled(AdFormat.INTERSTITIAL)) 0L else getAdState().fcMinimumTime
            // With a publisher timeout of 3000 and fcMinimumTime 5000, the timeout becomes 5000,
            // or 3000 under the A/B test. A missing or zero publisher value yields no task.
            if (publisherTimeout > 0L) {
                setPublisherTimeout(max(publisherTimeout, configTimeout))
                if (getPublisherTimeout() > 0L) {
                    it
                } else null
            } else null
        }
    }
}
