/*
 * Watches a flow of finished-feature lists and, once enough features have finished, stops the
 * collecting scope and announces on the event bus that all features are done.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

// Stops collecting once every created feature has reported that it finished.
internal class FeatureDoneCollector(
    private val outerFeatures: RewardedAdData,
    private val scope: CoroutineScope
) : FlowCollector<List<String?>> {
    override suspend fun emit(value: List<String?>) {
        this.checkAllFeatures(value)
    }

    private suspend fun checkAllFeatures(trueValues: List<String?>) {
        outerFeatures.featureFlows?.let { flows ->
            if (trueValues.size >= flows.size) {
                scope.cancel()
                outerFeatures.params?.eventBus?.post(
                    AdLifecycleEvent.ON_ALL_FEATURES_DONE,
                    true
                )
                outerFeatures.cancelJob()
            }
        }
    }
}
