/*
 * Keeps the shared configuration objects and starts their loading: initialize first runs the SDK
 * config store's decode step on the service dispatcher, then passes the four config objects and
 * both dispatchers to ConfigCoroutineSynchronizer when that job ends.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AHConfig {

    val blockListHolder = JsonConfigReader(BlockListSettings())
    val blockListConfig = blockListHolder.baseJsonConfig as BlockListSettings

    val sdkHolder = JsonConfigReader(SdkConfigStore())
    val sdkConfig = sdkHolder.baseJsonConfig as SdkConfigStore

    val abTestingHolder = JsonConfigReader(AbTestingManager())
    val abTestingConfig = abTestingHolder.baseJsonConfig as AbTestingManager

    val webViewConfig = WebViewConfig()

    fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultCallback
    ) {
        CoroutineScopes.scope.launch(serviceCoroutineDispatcher) {
            sdkConfig.storeDecodedData(
                null
            )
        }.invokeOnCompletion {
            // The completion handler runs on success, failure or cancellation, so synchronization
            // starts even if storeDecodedData throws.
            ConfigCoroutineSynchronizer.synchronizeConfigCoroutines(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig,
                webViewConfig,
                abTestingConfig
            )
        }
    }
 
}
